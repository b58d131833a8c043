/*
 * Builds and sends an add-new-machine registration request. It sends the account credentials, the
 * machine's identifier and name, an encryption key, and the running application's version type and
 * number. buildParts fills the form and logs it at trace level. sendForString logs the raw answer
 * and returns it without interpreting it.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddMachineTransaction extends BaseRequest {

    private static final Logger LOGGER = LogManager.getLogger(AddMachineTransaction.class);

    private final String email;
    private final String password;
    private final String machineIdentifier;
    private final String machineName;
    private final String encryptionKey;

    public AddMachineTransaction(String email, String password, String machineIdentifier, String machineName, String encryptionKey) {
        // Uses the REGISTRATION transaction type with 0 as the second base argument.
        super(TransactionType.REGISTRATION, 0);
        this.email = email;
        this.password = password;
        this.machineIdentifier = machineIdentifier;
        this.machineName = machineName;
        this.encryptionKey = encryptionKey;
    }

    @Override
    protected Part[] buildParts() {
        // The parameter collection is reset so that repeated builds do not mix fields from an
        // earlier call.
        getParameters().clear();
        // The version type and number are read from AppVersion.CURRENT on each build. The password
        // is sent as PasswordHasher.hash(password), while the encryption key is sent as passed.
        // The trailing comma inside the initializer is legal Java and adds no element.
        Part[] parts = {
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_TRANSACTION_NAME, BackendProtocol.ApiAction.ADD_NEW_MACHINE, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_OS_TYPE, BackendProtocol.ResponseKeys.OS_NAME_WIN_OR_OSX, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_VERSION_TYPE, AppVersion.CURRENT.getVersionType(), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_VERSION_NUMBER, AppVersion.CURRENT.getVersionNumber(), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_EMAIL, email, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_PASSWORD, PasswordHasher.hash(password), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_ACCOUNT_TYPE, String.valueOf(AddDeviceTransaction.ACCOUNT_TYPE_STANDARD), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTATION_MACHINE_IDENTIFIER, machineIdentifier, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTATION_MACHINE_NAME, machineName, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTATION_ENCRYPTION_KEY, encryptionKey, getParameters()),
        };
        // Logged only after all ten parts exist, so the message is made with the completed
        // parameter set.
        LOGGER.trace(new TransactionMessage(this));
        return parts;

    }

    @Override
    public String sendForString() throws TransactionException {
        // The answer is passed back unchanged; reading its meaning is left to the caller.
        String answer = super.sendForString();
        LOGGER.trace("Transaction {} result: {}", getId(), answer);
        return answer;
    }

}
