/*
 * Fetches release notes text from a caller-given URL with an empty multipart body and traces the
 * answer. The URL is handed to the TransactionType.DIRECT_URL constant, which is one instance
 * shared by every direct-URL request, including the updater download.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReleaseNotesTransaction extends BaseRequest {

	private static final Logger LOGGER = LogManager.getLogger(ReleaseNotesTransaction.class);

	public ReleaseNotesTransaction(final String releaseNotesUrl) {
		super(TransactionType.DIRECT_URL, 0);
		TransactionType.DIRECT_URL.setUrl(releaseNotesUrl);
	}

	@Override
	protected Part[] buildParts() {
		getParameters().clear();
		Part[] parts = new Part[]{};
		LOGGER.trace(new TransactionMessage(this));
		return parts;
	}

	@Override
	public String getString() throws TransactionException {
		String answer = super.getString();
		LOGGER.trace("Transaction {} result: {}", getId(), answer);
		return answer;
	}

}
