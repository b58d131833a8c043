/*
 * Asks the server to remove a folder from sync for the given account and machine. The constructor
 * stores four strings, buildParts sends them as five parts led by the action name, and
 * sendForString returns the base answer after tracing it. Unlike the file requests, the folder
 * name is sent as given, with no backslash conversion.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteFolderTransaction extends BaseRequest {

	private static final Logger LOGGER = LogManager.getLogger(DeleteFolderTransaction.class);

	private final String accountKey;
	private final String accountUsername;
	private final String currentMachineIdentifier;
	private final String deletedFolderName;

	public DeleteFolderTransaction(String accountKey, String accountUsername, String currentMachineIdentifier, String deletedFolderName) {
		super(TransactionType.REGULAR, (int) Settings.Group.Key.TRANSACTION_TIMEOUT.longValue());
		this.accountKey = accountKey;
		this.accountUsername = accountUsername;
		this.currentMachineIdentifier = currentMachineIdentifier;
		this.deletedFolderName = deletedFolderName;
	}

	@Override
	protected Part[] buildParts() {
		// Clears the parameter collection before the parts below add to it.
		getParameters().clear();
		Part[] parts = new Part[]{
				RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.DELETE_FOLDER_FROM_SYNC, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_FOLDER_PATH, deletedFolderName, getParameters())
		};
		LOGGER.trace(new TransactionMessage(this));
		return parts;
	}

	@Override
	public String sendForString() throws TransactionException {
		// The reply is returned as received; the trace ties it to this transaction's id.
		String answer = super.sendForString();
		LOGGER.trace("Transaction {} result: {}", getId(), answer);
		return answer;
	}

}
