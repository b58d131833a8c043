/*
 * Registers an account under the REGISTRATION transaction type. It sends the email, hashed
 * password, activation code, product, OS fields, the running version type and number, and account
 * type "0". buildParts builds and logs the form. sendForString logs the backend's raw answer and
 * returns it unchanged.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegisterTransaction extends BaseRequest {

    private static final Logger LOGGER = LogManager.getLogger(RegisterTransaction.class);

    private final String activationCode;
    private final String email;
    private final String password;

    public RegisterTransaction(String email, String password, String activationCode) {
        // All registration-style requests here share the REGISTRATION type with 0 as the second
        // base argument.
        super(TransactionType.REGISTRATION, 0);
        this.email = email;
        this.password = password;
        this.activationCode = activationCode;
    }

    @Override
    protected Part[] buildParts() {
        // Cleared so that each build records exactly the ten fields below.
        getParameters().clear();
        // The password is passed through PasswordHasher.hash and the activation code is sent as
        // given. Product and version type are both AppVersion.CURRENT.getVersionType(). The
        // trailing comma in the initializer adds no element.
        Part[] parts = {
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_TRANSACTION_NAME, BackendProtocol.ApiAction.REGISTER, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_PRODUCT, AppVersion.CURRENT.getVersionType(), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_OS, BackendProtocol.ResponseKeys.OS_NAME_WIN_OR_MAC, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_OS_TYPE, BackendProtocol.ResponseKeys.OS_NAME_WIN_OR_OSX, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_VERSION_TYPE, AppVersion.CURRENT.getVersionType(), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_VERSION_NUMBER, AppVersion.CURRENT.getVersionNumber(), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_EMAIL, email, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_PASSWORD, PasswordHasher.hash(password), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_ACCOUNT_TYPE, String.valueOf(AddDeviceTransaction.ACCOUNT_TYPE_STANDARD), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_ACTIVATION_CODE, activationCode, getParameters()),};
        // Logged once the complete field set has been recorded.
        LOGGER.trace(new TransactionMessage(this));
        return parts;
    }

    @Override
    public String sendForString() throws TransactionException {
        String answer = super.sendForString();
        // The answer is only logged; it is returned unparsed for the caller to interpret.
        LOGGER.trace("Transaction {} result: {}", getId(), answer);
        return answer;
    }

}
