/*
 * Builds a registration-type request asking the backend to replace a machine for an account, and
 * returns the server's reply unchanged. The constructor stores the credentials plus the
 * identifier, name and encryption key of the machine. buildParts adds the OS type and version from
 * AppVersion.CURRENT, hashes the password and sends the replaced-machine identifier as an empty
 * string.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MachineReplaceRegistration extends BaseRequest {

	private static final Logger LOGGER = LogManager.getLogger (MachineReplaceRegistration.class);

	private final String email;
	private final String password;
	private final String machineIdentifier;
	private final String machineName;
	private final String encryptionKey;

	public MachineReplaceRegistration (String email, String password, String machineIdentifier, String machineName, String encryptionKey) {
		// Shares the registration transaction type with the license-details request.
		super (TransactionType.REGISTRATION, 0);
		this.email = email;
		this.password = password;
		this.machineIdentifier = machineIdentifier;
		this.machineName = machineName;
		this.encryptionKey = encryptionKey;
	}

	@Override protected Part[] buildParts () {
		// Cleared so this build's parts are the only entries in the parameter collection.
		getParameters ().clear ();
		// The transaction name part comes first; unlike the license-details request there is no
		// product or OS-name part, only the OS type. The password is hashed before sending, the
		// account type is the fixed "0", and the replaced-machine identifier is passed as "".
		Part[] parts = new Part[] {
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_TRANSACTION_NAME, BackendProtocol.ApiAction.REPLACE_MACHINE, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_OS_TYPE, BackendProtocol.ResponseKeys.OS_NAME_WIN_OR_OSX, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_VERSION_TYPE, AppVersion.CURRENT.getVersionType (), getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_VERSION_NUMBER, AppVersion.CURRENT.getVersionNumber (), getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_EMAIL, email, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_PASSWORD, PasswordHasher.hash (password), getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_ACCOUNT_TYPE, String.valueOf (0), getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTATION_MACHINE_IDENTIFIER, machineIdentifier, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTATION_MACHINE_NAME, machineName, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_REPLACED_MACHINE_IDENTIFIER, "", getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTATION_ENCRYPTION_KEY, encryptionKey, getParameters ())

		};
		// Traced once every part, including the encryption key part, has been created.
		LOGGER.trace (new TransactionMessage (this));
		return parts;
	}

	@Override
	public String sendForString () throws TransactionException {
		String answer = super.sendForString ();
		LOGGER.trace ("Transaction {} result: {}", getId (), answer);
		// The reply is passed back unchanged after logging; callers read its full text.
		return answer;
	}
}
