/*
 * Checks an activation code with the backend under the REGISTRATION transaction type. Besides the
 * code, it sends the product, both OS fields, and the running application's version type and
 * number. buildParts assembles the form and logs it at trace level. sendForString logs the raw
 * answer and returns it unchanged.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckActivationCodeTransaction extends BaseRequest {

    private static final Logger LOGGER = LogManager.getLogger(CheckActivationCodeTransaction.class);

    private final String activationCode;

    public CheckActivationCodeTransaction(String activationCode) {
        super(TransactionType.REGISTRATION, 0);
        this.activationCode = activationCode;
    }

    @Override
    protected Part[] buildParts() {
        // Clearing first keeps this build's parameter record limited to the seven parts below.
        getParameters().clear();
        // The product and version-type fields both take AppVersion.CURRENT.getVersionType(). The
        // two OS fields take two different response-key constants.
        Part[] parts = {
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_TRANSACTION_NAME, BackendProtocol.ApiAction.CHECK_ACTIVATION_CODE, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_PRODUCT, AppVersion.CURRENT.getVersionType(), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_OS, BackendProtocol.ResponseKeys.OS_NAME_WIN_OR_MAC, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_OS_TYPE, BackendProtocol.ResponseKeys.OS_NAME_WIN_OR_OSX, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_VERSION_TYPE, AppVersion.CURRENT.getVersionType(), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_VERSION_NUMBER, AppVersion.CURRENT.getVersionNumber(), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_ACTIVATION_CODE, activationCode, getParameters()),};
        // The request is logged after the parts exist, so the message reflects the full set.
        LOGGER.trace(new TransactionMessage(this));
        return parts;
    }

    @Override
    public String sendForString() throws TransactionException {
        String answer = super.sendForString();
        // The answer is returned as received; no status code is checked here.
        LOGGER.trace("Transaction {} result: {}", getId(), answer);
        return answer;
    }

}
