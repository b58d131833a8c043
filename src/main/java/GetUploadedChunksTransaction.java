/*
 * Sends a GET_NUMBER_OF_UPLOADED_CHUNKS query about one file and returns the server's text answer.
 * The file is identified by account, machine, path, name, timestamp and size. The constructor only
 * stores these strings, buildParts turns them into nine parts, and sendForString traces the answer
 * under the transaction id. It uses the chunk timeout, as the chunk upload request does, and sends
 * the same path, timestamp and size parameters as that request.
 */
import java.io.IOException;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
    CLIENT <----> GetUploadedChunksTransaction <----> SERVER
 */
public class GetUploadedChunksTransaction extends BaseRequest {

	private static final Logger LOGGER = LogManager.getLogger(GetUploadedChunksTransaction.class);

	private final String accountKey;
	private final String accountUsername;
	private final String currentMachineIdentifier;
	private final String machineName;
	private final String filePath;
	private final String fileName;
	private final String fileLastModified;
	private final String fileSize;

	public GetUploadedChunksTransaction(String accountKey, String accountUsername, String currentMachineIdentifier, String machineName,
	                                    String filePath, String fileName, String fileLastModified, String fileSize) {
		// Uses TransactionType.CHUNK_TIMEOUT instead of the configured transaction timeout the
		// other regular requests read from settings.
		super(TransactionType.REGULAR, TransactionType.CHUNK_TIMEOUT);
		this.accountKey                 = accountKey;
		this.accountUsername            = accountUsername;
		this.currentMachineIdentifier   = currentMachineIdentifier;
		this.machineName                = machineName;
		this.filePath                   = filePath;
		this.fileName                   = fileName;
		this.fileLastModified           = fileLastModified;
		this.fileSize                   = fileSize;
	}

	@Override
	protected Part[] buildParts() throws IOException {
		getParameters().clear();
		// Here the file name goes under REGULAR_FILE, whereas the chunk upload sends it under
		// REGULAR_FILE_NAME. Backslashes in the path become forward slashes, so "a\\b.txt" is sent
		// as "a/b.txt".
		Part[] parts = new Part[]{
				RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.GET_NUMBER_OF_UPLOADED_CHUNKS, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, machineName, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_FILE_PATH, filePath.replace("\\", "/"), getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_FILE, fileName, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_FILE_TIMESTAMP, fileLastModified, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_FILE_SIZE, fileSize, getParameters())
		};
		LOGGER.trace(new TransactionMessage(this));
		return parts;
	}

	@Override
	public String sendForString() throws TransactionException {
		// The answer is passed on unchanged after a trace line keyed by the transaction id.
		String answer = super.sendForString();
		LOGGER.trace("Transaction {} result: {}", getId(), answer);
		return answer;
	}

}
