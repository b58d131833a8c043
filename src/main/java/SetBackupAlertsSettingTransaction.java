/*
 * Turns the backup-alerts setting on or off for an account user. The constructor keeps the flag as
 * a boolean, buildParts encodes it with the action name, account key and user name, and
 * sendForString traces the server's reply under the transaction id.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetBackupAlertsSettingTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(SetBackupAlertsSettingTransaction.class);

  private final String accountKey;
  private final String accountUsername;
  private final boolean shouldBeSent;

  public SetBackupAlertsSettingTransaction(final String accountKey, final String accountUsername, final boolean shouldBeSent) {
    // Passes 0 as the second BaseRequest argument, unlike transactions that read the configured
    // TRANSACTION_TIMEOUT.
    super(TransactionType.REGULAR, 0);

    this.accountKey = accountKey;
    this.accountUsername = accountUsername;
    this.shouldBeSent = shouldBeSent;
  }

  @Override
  protected Part[] buildParts() {
    getParameters().clear();

    // The flag is sent as text: true becomes "1" and false becomes "0", the only two values this
    // field can carry.
    final Part[] parts = new Part[] {
        RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.SET_BACKUP_ALERTS_SETTING, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_BACKUP_ALERTS_SETTING_VALUE, shouldBeSent ? "1" : "0", getParameters())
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
