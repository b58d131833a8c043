/*
 * Sends a check-registration-type request for an email under the REGISTRATION transaction type. It
 * also sends the product, OS fields, application version type and number, and account type "0".
 * The form is logged at trace level when built. The raw answer is logged and returned without
 * interpretation.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckRegistrationTypeTransaction extends BaseRequest {

    private static final Logger LOGGER = LogManager.getLogger(CheckRegistrationTypeTransaction.class);

    private final String email;

    public CheckRegistrationTypeTransaction(String email) {
        super(TransactionType.REGISTRATION, 0);
        this.email = email;
    }

    @Override
    protected Part[] buildParts() {
        // Reset so the parameter record holds only the eight fields built below.
        getParameters().clear();
        // The product and version type both come from getVersionType(), and the account type
        // reuses AddDeviceTransaction.ACCOUNT_TYPE_STANDARD.
        Part[] parts = {
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_TRANSACTION_NAME, BackendProtocol.ApiAction.CHECK_REGISTRATION_TYPE, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_PRODUCT, AppVersion.CURRENT.getVersionType(), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_OS, BackendProtocol.ResponseKeys.OS_NAME_WIN_OR_MAC, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_OS_TYPE, BackendProtocol.ResponseKeys.OS_NAME_WIN_OR_OSX, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_VERSION_TYPE, AppVersion.CURRENT.getVersionType(), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_VERSION_NUMBER, AppVersion.CURRENT.getVersionNumber(), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_ACCOUNT_TYPE, String.valueOf(AddDeviceTransaction.ACCOUNT_TYPE_STANDARD), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_EMAIL, email, getParameters())
        };
        // Logging follows construction, so the message sees every field.
        LOGGER.trace(new TransactionMessage(this));
        return parts;
    }

    @Override
    public String sendForString() throws TransactionException {
        String answer = super.sendForString();
        // The answer is not validated here; callers receive it exactly as the base class returned
        // it.
        LOGGER.trace("Transaction {} result: {}", getId(), answer);
        return answer;
    }

}
