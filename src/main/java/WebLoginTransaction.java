/*
 * Sends a web-login request with the account key, the current machine identifier and the account
 * username under the WEB_LOGIN transaction type. The request and the raw answer are each logged at
 * trace level, and the answer is returned uninterpreted.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebLoginTransaction extends BaseRequest {

    private static final Logger LOGGER = LogManager.getLogger(WebLoginTransaction.class);

    private final String accountKey;
    private final String machineIdentifier;
    private final String accountUsername;

    public WebLoginTransaction(String accountKey, String currentMachineIdentifier, String accountUsername) {
        // WEB_LOGIN is used instead of REGISTRATION; the second base argument is 0 as elsewhere.
        super(TransactionType.WEB_LOGIN, 0);
        this.accountKey = accountKey;
        this.machineIdentifier = currentMachineIdentifier;
        this.accountUsername = accountUsername;
    }

    @Override
    protected Part[] buildParts() {
        // Reset so the parameter record holds only this build's four fields.
        getParameters().clear();
        // The constructor parameter currentMachineIdentifier is stored as machineIdentifier and
        // sent under the REGULAR_CURRENT_MACHINE_IDENTIFIER key.
        Part[] parts = {
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_TRANSACTION_NAME, BackendProtocol.ApiAction.FIRE_WEB_LOGIN, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, machineIdentifier, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters())
        };
        LOGGER.trace(new TransactionMessage(this));
        return parts;
    }

    @Override
    public String sendForString() throws TransactionException {
        String answer = super.sendForString();
        // The answer is only logged; no result code is checked before it is returned.
        LOGGER.trace("Transaction {} result: {}", getId(), answer);
        return answer;
    }

   
}
