/*
 * Builds the account-status check request from a single account key and logs the server's reply.
 * buildParts supplies the two multipart fields, the action name followed by the key, and
 * sendForString wraps the inherited send so the answer is traced together with the transaction id.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckAccountStatusTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(CheckAccountStatusTransaction.class);

  private final String accountKey;

  public CheckAccountStatusTransaction(final String accountKey) {
    // Passes 0 as the second BaseRequest argument, whereas the folder-deletion, quota and
    // backup-time transactions pass the configured TRANSACTION_TIMEOUT instead.
    super(TransactionType.REGULAR, 0);
    this.accountKey = accountKey;
  }

  @Override
  protected Part[] buildParts() {
    getParameters().clear();

    final Part[] parts = new Part[] {
        RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.CHECK_ACCOUNT_STATUS, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters())
    };

    LOGGER.trace(new TransactionMessage(this));
    return parts;
  }

  @Override
  public String sendForString() throws TransactionException {
      String answer = super.sendForString();
      LOGGER.trace("Transaction {} result: {}", getId(), answer);
      return answer;
  }
}
