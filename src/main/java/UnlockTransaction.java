/*
 * Sends an unlock request of a given type for an account and machine, optionally naming a locked
 * file, and returns the server's answer. The constructor stores six strings, buildParts sends them
 * as seven parts, and sendForString traces the reply under the transaction id. Apart from the
 * action name, its parts match LockTransaction's in order and content.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
    CLIENT <----> UnlockTransaction <----> SERVER
 */
public class UnlockTransaction extends BaseRequest {

	private static final Logger LOGGER = LogManager.getLogger(UnlockTransaction.class);

	private final String accountKey;
	private final String accountUsername;
	private final String currentMachineIdentifier;
	private final String machineName;
	/**
	 * Sent exactly as given; no value is checked here.
	 */
	private final String lockType;
	/**
	 * May be null; buildParts then sends an empty string in its place.
	 */
	private final String lockedFilename;

	public UnlockTransaction(String accountKey, String accountUsername, String currentMachineIdentifier, String machineName, String lockType, String lockedFilename) {
		super(TransactionType.REGULAR, (int) Settings.Group.Key.TRANSACTION_TIMEOUT.longValue());
		this.accountKey                 = accountKey;
		this.accountUsername            = accountUsername;
		this.currentMachineIdentifier   = currentMachineIdentifier;
		this.machineName                = machineName;
		this.lockType                   = lockType;
		this.lockedFilename             = lockedFilename;
	}

	@Override
	protected Part[] buildParts() {
		getParameters().clear();
		// A null locked file name becomes "", so the part is always present and createPart never
		// receives null for it.
		Part[] parts = new Part[]{
				RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.UNLOCK, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, machineName, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_LOCK_TYPE, lockType, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_LOCKED_FILENAME, lockedFilename == null ? "" : lockedFilename, getParameters())
		};
		LOGGER.trace(new TransactionMessage(this));
		return parts;
	}

	@Override
	public String sendForString() throws TransactionException {
		// The server's text is returned unchanged once traced with the transaction id.
		String answer = super.sendForString();
		LOGGER.trace("Transaction {} result: {}", getId(), answer);
		return answer;
	}

}
