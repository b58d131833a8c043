/*
 * Builds a multipart request that asks the backend to check an account's login data for the
 * current machine, and cuts the reply down to its first line. The constructor only stores the key,
 * username, machine identifier and version. buildParts turns them, along with the running OS name
 * and a 32/64-bit flag, into request parts. sendForString gets the raw reply from the base class,
 * logs it and returns the text before the first CR LF.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccountLoginCheckTransaction extends BaseRequest {

	private static final Logger LOGGER = LogManager.getLogger (AccountLoginCheckTransaction.class);

	/**
	 * Used below as the split pattern; split reads it as a regex, which here matches a literal CR
	 * LF because neither character is special.
	 */
	public static final String NEWLINE = "\r\n";
	private final String accountKey;
	private final String accountUsername;
	private final String currentMachineIdentifier;
	private final String version;

	public AccountLoginCheckTransaction (String accountKey, String accountUsername, String currentMachineIdentifier, String version) {
		super (TransactionType.REGULAR, 0);
		this.accountKey = accountKey;
		this.accountUsername = accountUsername;
		this.currentMachineIdentifier = currentMachineIdentifier;
		this.version = version;
	}

	@Override protected Part[] buildParts () {
		// Cleared first so each build starts from an empty parameter collection, which every
		// createPart call below receives.
		getParameters ().clear ();
		// The transaction name part comes first, and any platform not flagged as 32-bit is
		// reported as "x64".
		Part[] parts = new Part[] {
				RequestParts.createPart (BackendProtocol.RequestParameter.REGULAR_TRANSACTION_NAME, BackendProtocol.ApiAction.CHECK_ACCOUNT_LOGIN_DATA, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGULAR_INSTALLATION_VERSION, version, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGULAR_OS_NAME, FileUtils.OsInfo.NAME, getParameters ()),
				RequestParts.createPart (BackendProtocol.RequestParameter.REGULAR_OS_ARCHITECTURE, FileUtils.OsInfo.IS_32_BIT ? "x32" : "x64", getParameters ())
		};
		// Traced only after the whole array is built, so the message is created once every part
		// exists.
		LOGGER.trace (new TransactionMessage (this));

		return parts;
	}

	@Override
	public String sendForString () throws TransactionException {
		String answer = super.sendForString ();
		// The full reply is logged before trimming, so dropped lines still show in the trace; for
		// example "OK\r\nextra" is logged whole but "OK" is returned, and a reply that starts with
		// CR LF returns "".
		LOGGER.trace ("Transaction {} result: {}", getId (), answer);
		// only the first line of the server's answer is relevant
		return answer.split (NEWLINE)[0];
	}
}
