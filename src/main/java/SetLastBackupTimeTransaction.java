/*
 * Tells the server to record a backup time for a machine of an account user. The constructor
 * stores the account key, user name, calling machine identifier and machine name; buildParts sends
 * them after the action name, and sendForString traces the reply under the transaction id.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetLastBackupTimeTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(SetLastBackupTimeTransaction.class);

  private final String accountKey;
  private final String accountUsername;
  private final String currentMachineIdentifier;
  private final String machineName;

  public SetLastBackupTimeTransaction(final String accountKey, final String accountUsername,
                                      final String currentMachineIdentifier, final String machineName) {
    // The configured TRANSACTION_TIMEOUT is narrowed from long to int by a cast, so values above
    // Integer.MAX_VALUE wrap.
    super(TransactionType.REGULAR, (int) Settings.Group.Key.TRANSACTION_TIMEOUT.longValue());
    this.accountKey = accountKey;
    this.accountUsername = accountUsername;
    this.currentMachineIdentifier = currentMachineIdentifier;
    this.machineName = machineName;
  }

  @Override
  protected Part[] buildParts() {
    // Starts from an empty parameter collection that each createPart call below receives.
    getParameters().clear();

    // No time value is sent; the request carries only the action name and the four identity
    // fields.
    final Part[] parts = new Part[] {
        RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.SET_LAST_BACKUP_TIME, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, machineName, getParameters())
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
