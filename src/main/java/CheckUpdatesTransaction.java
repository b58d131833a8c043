/*
 * Sends an update query for a product and returns the server's raw text reply. The constructor
 * only stores the caller's values. buildParts turns them into seven parts: the action name, the
 * fixed protocol "1", the product, a combined platform string, the current version, the fixed
 * "stable" channel and a small JSON client-info value. sendForString returns whatever the base
 * request yields and traces it under the transaction id. Unlike most requests here, it passes 0 to
 * the base constructor instead of the configured transaction timeout.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckUpdatesTransaction extends BaseRequest {

	private static final Logger LOGGER = LogManager.getLogger(CheckUpdatesTransaction.class);

	/**
	 * These values are sent unchanged in every query; the platform and architecture tokens are
	 * picked by the constructor's two booleans.
	 */
	private static final String PROTOCOL_VERSION = "1";
	private static final String CHANNEL_STABLE = "stable";
	private static final String PLATFORM_WIN = "win";
	private static final String PLATFORM_OSX = "osx";
	private static final String ARCH_X32 = "x32";
	private static final String ARCH_X64 = "x64";

	private final String productCode;
	private final boolean isWindows;
	private final String osName;
	private final boolean isX32;
	private final String currentVersion;
	private final String currentMachineIdentifier;
	private final String accountKey;

	public CheckUpdatesTransaction(final String productCode,
	                               final boolean isWin, final String osName, final boolean isX32,
	                               final String currentVersion, final String currentMachineIdentifier,
	                               final String accountKey) {
		super(TransactionType.UPDATES, 0);
		this.productCode = productCode;
		this.isWindows = isWin;
		this.isX32 = isX32;
		this.osName = osName;
		this.currentVersion = currentVersion;
		this.currentMachineIdentifier = currentMachineIdentifier;
		this.accountKey = accountKey;
	}

	@Override
	protected Part[] buildParts() {
		// Empties the parameter collection that every createPart call below receives, so entries
		// from an earlier build are not kept.
		getParameters().clear();
		// The platform joins OS family, OS name and architecture with "_". Underscores inside
		// osName become spaces so "_" only separates the three fields: false, "Mac_OS_X", false
		// gives "osx_Mac OS X_x64". The client info is built as JSON by concatenation: identifier
		// "M1" and key "K" give {"pid":"M1","skey":"K"}.
		Part[] parts = new Part[]{
				RequestParts.createPart(RequestParameter.UPDATES_TRANSACTION_NAME, ApiAction.QUERY_UPDATES, getParameters()),
				RequestParts.createPart(RequestParameter.UPDATES_PROTOCOL, PROTOCOL_VERSION, getParameters()),
				RequestParts.createPart(RequestParameter.UPDATES_PRODUCT, productCode, getParameters()),
				RequestParts.createPart(RequestParameter.UPDATES_PLATFORM,
						(isWindows ? PLATFORM_WIN : PLATFORM_OSX) + "_" + osName.replace("_", " ")
								+ "_" + (isX32 ? ARCH_X32 : ARCH_X64), getParameters()),
				RequestParts.createPart(RequestParameter.UPDATES_CURRENT_VERSION, currentVersion, getParameters()),
				RequestParts.createPart(RequestParameter.UPDATES_CHANNEL, CHANNEL_STABLE, getParameters()),
				RequestParts.createPart(RequestParameter.UPDATES_CLIENT_INFO,
						"{\"pid\":\"" + currentMachineIdentifier + "\",\"skey\":\"" + accountKey + "\"}", getParameters())
		};
		LOGGER.trace(new TransactionMessage(this));
		return parts;
	}

	@Override
	public String sendForString() throws TransactionException {
		// The answer passes through unchanged; only a trace line keyed by the transaction id is
		// added.
		String answer = super.sendForString();
		LOGGER.trace("Transaction {} result: {}", getId(), answer);
		return answer;
	}

}
