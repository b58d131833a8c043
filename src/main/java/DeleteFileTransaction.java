/*
 * Asks the server to delete one file of a synced machine, optionally adding the quota-subtraction
 * flag. The constructor stores the account, machine and file details. buildParts first builds
 * eight parts: the action, the account and machine identity, the path, the name and the delete
 * flag. When substractQuota is set, it replaces that array with an eleven-part one that also
 * carries size, timestamp and the quota flag. sendForString returns the base request's text answer
 * after tracing it.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
    CLIENT <----> DeleteFileTransaction <----> SERVER
 */
public class DeleteFileTransaction extends BaseRequest {

	private static final Logger LOGGER = LogManager.getLogger(DeleteFileTransaction.class);

	/**
	 * Decides between the eight-part and eleven-part request; fileSize and fileLastModified reach
	 * the server only when this is true.
	 */
	private final boolean substractQuota;
	private final String accountKey;
	private final String accountUsername;
	private final String currentMachineIdentifier;
	private final String targetMachineName;
	private final String filePath;
	private final String fileName;
	private final String fileLastModified;
	private final String fileSize;

	public DeleteFileTransaction(String accountKey, String accountUsername, String currentMachineIdentifier, String targetMachineName, String filePath,
	                             String fileName, String fileLastModified, String fileSize, boolean substractQuota) {
		// The configured timeout is read as a long and narrowed to int for the base constructor.
		super(TransactionType.REGULAR, (int) Settings.Group.Key.TRANSACTION_TIMEOUT.longValue());
		this.accountKey                 = accountKey;
		this.accountUsername            = accountUsername;
		this.currentMachineIdentifier   = currentMachineIdentifier;
		this.targetMachineName          = targetMachineName;
		this.filePath                   = filePath;
		this.fileName                   = fileName;
		this.substractQuota             = substractQuota;
		this.fileLastModified           = fileLastModified;
		this.fileSize                   = fileSize;
	}

	@Override
	protected Part[] buildParts() {
		// Starts the shared parameter collection empty before any part is created for it.
		getParameters().clear();
		// Backslashes in the path become forward slashes, so "docs\\work\\a.txt" is sent as
		// "docs/work/a.txt".
		Part[] parts = new Part[]{
				RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.DELETE_FILE, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, targetMachineName, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_FILE_PATH, filePath.replace("\\", "/"), getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_FILE_NAME, fileName, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_DELETE_FILE_FLAG, LicenseConstants.DELETE_FLAG, getParameters()),
		};
		// The quota case rebuilds the whole array rather than appending. It repeats the first
		// seven parts in the same order, then adds size and timestamp, with the delete flag and
		// the quota flag last.
		if (substractQuota) {
			parts = new Part[]{
					RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.DELETE_FILE, getParameters()),
					RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
					RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
					RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
					RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, targetMachineName, getParameters()),
					RequestParts.createPart(RequestParameter.REGULAR_FILE_PATH, filePath.replace("\\", "/"), getParameters()),
					RequestParts.createPart(RequestParameter.REGULAR_FILE_NAME, fileName, getParameters()),
					RequestParts.createPart(RequestParameter.REGULAR_FILE_SIZE, fileSize, getParameters()),
					RequestParts.createPart(RequestParameter.REGULAR_FILE_TIMESTAMP, fileLastModified, getParameters()),
					RequestParts.createPart(RequestParameter.REGULAR_DELETE_FILE_FLAG, LicenseConstants.DELETE_FLAG, getParameters()),
					RequestParts.createPart(RequestParameter.REGULAR_SUBSTRACT_QUOTA_FLAG, LicenseConstants.QUOTA_FLAG, getParameters()),
			};
		}
		// Written once the array is final, whichever branch built it.
		LOGGER.trace(new TransactionMessage(this));
		return parts;
	}

	@Override
	public String sendForString() throws TransactionException {
		// The text answer is returned unchanged after being traced with the transaction id.
		String answer = super.sendForString();
		LOGGER.trace("Transaction {} result: {}", getId(), answer);
		return answer;
	}

}
