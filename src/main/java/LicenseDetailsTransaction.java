/*
 * Builds a registration-type request asking the backend for license details tied to an email and
 * password, and returns the server's reply unchanged. The constructor only stores the credentials.
 * buildParts adds the product, OS and version data from AppVersion.CURRENT and sends the password
 * only in hashed form.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseDetailsTransaction extends BaseRequest {

	private static final Logger LOGGER = LogManager.getLogger (LicenseDetailsTransaction.class);

	private final String email;
	private final String password;

	public LicenseDetailsTransaction (String email, String password) {
		// Registration transaction type, unlike the regular type used for login checks.
		super (TransactionType.REGISTRATION, 0);
		this.email = email;
		this.password = password;
	}

	@Override protected Part[] buildParts () {
		// Reset so repeated builds do not pile up entries in the shared parameter collection.
		getParameters ().clear ();
		// The product and version-type parts both take getVersionType (), the password goes
		// through PasswordHasher.hash before it is added, and the account type is the fixed string
		// "0".
		Part[] parts = new Part[] {
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_TRANSACTION_NAME, BackendProtocol.ApiAction.GET_LICENSE_DETAILS, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_PRODUCT, AppVersion.CURRENT.getVersionType (), getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_OS, BackendProtocol.ResponseKeys.OS_NAME_WIN_OR_MAC, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_OS_TYPE, BackendProtocol.ResponseKeys.OS_NAME_WIN_OR_OSX, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_VERSION_TYPE, AppVersion.CURRENT.getVersionType (), getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_VERSION_NUMBER, AppVersion.CURRENT.getVersionNumber (), getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_EMAIL, email, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_PASSWORD, PasswordHasher.hash (password), getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGISTRATION_ACCOUNT_TYPE, String.valueOf (0), getParameters ()),

		};
		// Logged after all parts, including the hashed password, have been created.
		LOGGER.trace (new TransactionMessage (this));

		return parts;
	}

	@Override
	public String sendForString () throws TransactionException {
		String answer = super.sendForString ();
		// Returned whole; unlike the login check, no line is cut off.
		LOGGER.trace ("Transaction {} result: {}", getId (), answer);
		return answer;
	}
}
