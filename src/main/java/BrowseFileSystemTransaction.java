/*
 * Sends the account key with a file-system-browser flag set to "1" under the BROWSE_FILE_SYSTEM
 * transaction type. It logs both the request and the raw answer at trace level.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BrowseFileSystemTransaction extends BaseRequest {
    private static final Logger LOGGER = LogManager.getLogger(BrowseFileSystemTransaction.class);

    private final String accountKey;

    public BrowseFileSystemTransaction(String accountKey) {
        super(TransactionType.BROWSE_FILE_SYSTEM, 0);
        this.accountKey = accountKey;
    }

    @Override
    protected Part[] buildParts() {
        // Cleared so the two parts created below are the only entries recorded for this build.
        getParameters().clear();
        Part[] parts = {
            RequestParts.createPart(BackendProtocol.RequestParameter.DIRECTOR_ACCOUNT_KEY, accountKey, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.DIRECTOR_FILE_SYSTEM_BROWSER, "1", getParameters())
        };
        LOGGER.trace(new TransactionMessage(this));
        return parts;
    }

    @Override
    public String sendForString() throws TransactionException {
        // The raw answer is returned unparsed after being logged with the transaction id.
        String answer = super.sendForString();
        LOGGER.trace("Transaction {} result: {}", getId(), answer);
        return answer;
    }
    
    
}
