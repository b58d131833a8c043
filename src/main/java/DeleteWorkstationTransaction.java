/*
 * Asks the server to delete a workstation from the account. The constructor stores the account
 * key, user name, calling machine identifier and the workstation to remove; buildParts sends them
 * after the action name as five multipart fields, and sendForString traces the reply under the
 * transaction id.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteWorkstationTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(DeleteWorkstationTransaction.class);

  private final String accountKey;
  private final String accountUsername;
  private final String currentMachineIdentifier;
  private final String workstation;

  public DeleteWorkstationTransaction(final String accountKey, final String accountUsername,
                                      final String currentMachineIdentifier, final String workstation) {
    // Passes 0 as the second BaseRequest argument, unlike transactions that read the configured
    // TRANSACTION_TIMEOUT.
    super(TransactionType.REGULAR, 0);
    this.accountKey = accountKey;
    this.accountUsername = accountUsername;
    this.currentMachineIdentifier = currentMachineIdentifier;
    this.workstation = workstation;
  }

  @Override
  protected Part[] buildParts() {
    // Starts from an empty parameter collection; every createPart call below receives it.
    getParameters().clear();

    // The workstation goes under REGULAR_MACHINE_NAME while the caller goes under
    // REGULAR_CURRENT_MACHINE_IDENTIFIER, so one machine can remove another.
    final Part[] parts = new Part[] {
        RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.DELETE_WORKSTATION, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, workstation, getParameters())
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
