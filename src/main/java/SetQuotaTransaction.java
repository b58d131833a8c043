/*
 * Sets the quota for a machine of an account user. The constructor keeps the quota as a long,
 * buildParts converts it to decimal text and sends it after the action name and four identity
 * fields, and sendForString traces the reply under the transaction id.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetQuotaTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(SetQuotaTransaction.class);

  private final String accountKey;
  private final String accountUsername;
  private final String currentMachineIdentifier;
  private final String machineName;
  /**
   * Sent without scaling or range checks, so whatever unit the caller uses reaches the server
   * unchanged.
   */
  private final long quota;

  public SetQuotaTransaction(final String accountKey, final String accountUsername,
                             final String currentMachineIdentifier, final String machineName, final long quota) {
    // The configured TRANSACTION_TIMEOUT is narrowed from long to int by a cast, so values above
    // Integer.MAX_VALUE wrap.
    super(TransactionType.REGULAR, (int) Settings.Group.Key.TRANSACTION_TIMEOUT.longValue());
    this.accountKey = accountKey;
    this.accountUsername = accountUsername;
    this.currentMachineIdentifier = currentMachineIdentifier;
    this.machineName = machineName;
    this.quota = quota;
  }

  @Override
  protected Part[] buildParts() {
    getParameters().clear();

    // String.valueOf writes the quota in plain decimal: 5368709120 goes out as "5368709120" and a
    // negative value keeps its minus sign.
    final Part[] parts = new Part[] {
        RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.SET_QUOTA, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, machineName, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_QUOTA, String.valueOf(quota), getParameters())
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
