/*
 * Reads the account's backup-alerts setting for a user. buildParts sends the action name, account
 * key and user name as three multipart fields, and sendForString returns the server's raw reply
 * after tracing it under the transaction id; interpreting that reply is left to the caller.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetBackupAlertsSettingTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(GetBackupAlertsSettingTransaction.class);

  private final String accountKey;
  private final String accountUsername;

  public GetBackupAlertsSettingTransaction(final String accountKey, final String accountUsername) {
    // Passes 0 as the second BaseRequest argument, unlike transactions that read the configured
    // TRANSACTION_TIMEOUT.
    super(TransactionType.REGULAR, 0);

    this.accountKey = accountKey;
    this.accountUsername = accountUsername;
  }

  @Override
  protected Part[] buildParts() {
    // Starts from an empty parameter collection that each createPart call below receives.
    getParameters().clear();

    final Part[] parts = new Part[] {
        RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.GET_BACKUP_ALERTS_SETTING, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters())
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
