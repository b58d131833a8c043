/*
 * Sends a RETRIEVE_FILESYSTEM request naming a target machine for the account and returns the
 * server's text answer. The constructor stores four strings, buildParts turns them into five
 * parts, and sendForString traces the reply under the transaction id. Like the update check, it
 * passes 0 to the base constructor rather than the configured transaction timeout.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
    CLIENT <----> RetrieveFilesystemTransaction <----> SERVER
 */
public class RetrieveFilesystemTransaction extends BaseRequest {

	private static final Logger LOGGER = LogManager.getLogger(RetrieveFilesystemTransaction.class);

	private final String accountKey;
	private final String accountUsername;
	private final String currentMachineIdentifier;
	/**
	 * Sent under REGULAR_TARGET_MACHINE_NAME, not the REGULAR_MACHINE_NAME parameter the file
	 * requests use.
	 */
	private final String targetMachineName;

	public RetrieveFilesystemTransaction(String accountKey, String accountUsername, String currentMachineIdentifier, String targetMachineName) {
		super(TransactionType.REGULAR, 0);
		this.accountKey                 = accountKey;
		this.accountUsername            = accountUsername;
		this.currentMachineIdentifier   = currentMachineIdentifier;
		this.targetMachineName          = targetMachineName;
	}

	@Override
	protected Part[] buildParts() {
		// Clears the parameter collection before the five parts add to it.
		getParameters().clear();
		Part[] parts = new Part[]{
				RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.RETRIEVE_FILESYSTEM, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_TARGET_MACHINE_NAME, targetMachineName, getParameters())
		};
		LOGGER.trace(new TransactionMessage(this));
		return parts;
	}

	@Override
	public String sendForString() throws TransactionException {
		// The answer is returned as received after being traced.
		String answer = super.sendForString();
		LOGGER.trace("Transaction {} result: {}", getId(), answer);
		return answer;
	}

}//RetrieveFilesystemTransaction class
