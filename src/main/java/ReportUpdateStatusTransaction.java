/*
 * Reports the outcome of a software update for a machine: the identity fields, the old and new
 * version, and an error message with details. The constructor shortens both error strings once,
 * buildParts sends nine multipart fields headed by the action name, and sendForString traces the
 * reply under the transaction id.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportUpdateStatusTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(ReportUpdateStatusTransaction.class);

  /**
   * Length limit applied to the error message and details when the object is built, so buildParts
   * always sends the already-shortened text.
   */
  public static final int MAX_FIELD_LENGTH = 255;

  private final String accountKey;
  private final String accountUsername;
  private final String machineIdentifier;
  private final String machineName;
  private final String oldVersion;
  private final String newVersion;
  private final String errorMessage;
  private final String errorDetails;

  public ReportUpdateStatusTransaction(final String accountKey, final String accountUsername,
                                       final String machineIdentifier, final String machineName,
                                       final String oldVersion, final String newVersion,
                                       final String errorMessage, final String errorDetails) {
    // Passes 0 as the second BaseRequest argument, unlike transactions that read the configured
    // TRANSACTION_TIMEOUT.
    super(TransactionType.REGULAR, 0);
    this.accountKey = accountKey;
    this.accountUsername = accountUsername;
    this.machineIdentifier = machineIdentifier;
    this.machineName = machineName;
    this.oldVersion = oldVersion;
    this.newVersion = newVersion;
    // Both error strings go through StringTools.truncate with the 255 limit here; the version and
    // identity fields are stored unchanged.
    this.errorMessage = StringTools.truncate(errorMessage, MAX_FIELD_LENGTH);
    this.errorDetails = StringTools.truncate(errorDetails, MAX_FIELD_LENGTH);
  }

  @Override
  protected Part[] buildParts() {
    getParameters().clear();

    // The identity fields use the shared REGULAR_ names, while versions and error text use the
    // UPDATES_ names.
    final Part[] parts = new Part[] {
        RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.REPORT_UPDATE_STATUS, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, machineIdentifier, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, machineName, getParameters()),
        RequestParts.createPart(RequestParameter.UPDATES_OLD_VERSION, oldVersion, getParameters()),
        RequestParts.createPart(RequestParameter.UPDATES_NEW_VERSION, newVersion, getParameters()),
        RequestParts.createPart(RequestParameter.UPDATES_ERROR_MESSAGE, errorMessage, getParameters()),
        RequestParts.createPart(RequestParameter.UPDATES_ERROR_DETAILS, errorDetails, getParameters())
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
