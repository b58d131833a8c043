/*
 * Asks the server to remove an empty folder from a machine's backup, identifying the account, the
 * user, the calling machine and the target machine. The constructor stores the five values,
 * buildParts turns them into six multipart fields in fixed order headed by the action name, and
 * sendForString traces the reply under the transaction id.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteEmptyFolderTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(DeleteEmptyFolderTransaction.class);

  private final String accountKey;
  private final String accountUsername;
  private final String currentMachineIdentifier;
  private final String targetMachineName;
  private final String deletedFolderName;

  public DeleteEmptyFolderTransaction(final String accountKey, final String accountUsername,
                                      final String currentMachineIdentifier, final String targetMachineName,
                                      final String deletedFolderName) {
    // The configured TRANSACTION_TIMEOUT is read as a long and narrowed with an int cast, so a
    // value above Integer.MAX_VALUE would wrap instead of failing.
    super(TransactionType.REGULAR, (int) Settings.Group.Key.TRANSACTION_TIMEOUT.longValue());
    this.accountKey = accountKey;
    this.accountUsername = accountUsername;
    this.currentMachineIdentifier = currentMachineIdentifier;
    this.targetMachineName = targetMachineName;
    this.deletedFolderName = deletedFolderName;
  }

  @Override
  protected Part[] buildParts() {
    // Clears the inherited parameter collection so each build starts empty before every createPart
    // call below receives it.
    getParameters().clear();

    // Backslashes in the folder path are turned into forward slashes, so C:\Docs\Old is sent as
    // C:/Docs/Old; a null folder name throws NullPointerException at that replace call.
    final Part[] parts = new Part[] {
        RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.DELETE_EMPTY_FOLDER_FROM_BACKUP, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, targetMachineName, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_FILE_PATH, deletedFolderName.replace("\\", "/"), getParameters())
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
