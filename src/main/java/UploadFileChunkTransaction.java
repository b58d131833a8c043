/*
 * Uploads one chunk of a file together with the file's identity and the chunk's place in the
 * sequence, and returns the server's text answer. The constructor stores the descriptive strings,
 * the chunk's file and a ProgressMonitor. buildParts puts eleven text parts first and the chunk
 * file last, as a monitored part so upload progress reaches the monitor. sendForString traces the
 * reply under the transaction id.
 */
import java.io.File;
import java.io.IOException;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
    CLIENT <----> UploadFileChunkTransaction <----> SERVER
 */
public class UploadFileChunkTransaction extends BaseRequest {

	private static final Logger LOGGER = LogManager.getLogger(UploadFileChunkTransaction.class);

	private final String accountKey;
	private final String accountUsername;
	private final String currentMachineIdentifier;
	private final String machineName;
	private final String filePath;
	private final String fileName;
	private final String fileLastModified;
	private final String fileSize;
	/**
	 * Index and count are kept as strings and sent as given, for example "3" and "10"; no range or
	 * order check happens here.
	 */
	private final String chunkIndex;
	private final String chunkCount;
	/**
	 * Holds only this chunk's bytes on disk; the part carrying it is named with fileName.
	 */
	private final File chunkContents;
	private final ProgressMonitor monitor;

	public UploadFileChunkTransaction(String accountKey, String accountUsername, String currentMachineIdentifier, String machineName,
	                                  String filePath, String fileName, String fileLastModified, String fileSize, String chunkIndex,
	                                  String chunkCount, File chunkContents, ProgressMonitor monitor) {
		// Uses CHUNK_TIMEOUT, the same timeout as the uploaded-chunks query, instead of the
		// configured transaction timeout.
		super(TransactionType.REGULAR, TransactionType.CHUNK_TIMEOUT);
		this.accountKey                 = accountKey;
		this.accountUsername            = accountUsername;
		this.currentMachineIdentifier   = currentMachineIdentifier;
		this.machineName                = machineName;
		this.filePath                   = filePath;
		this.fileName                   = fileName;
		this.fileLastModified           = fileLastModified;
		this.fileSize                   = fileSize;
		this.chunkIndex                 = chunkIndex;
		this.chunkCount                 = chunkCount;
		this.chunkContents              = chunkContents;
		this.monitor                    = monitor;
	}

	@Override
	protected Part[] buildParts() throws IOException {
		getParameters().clear();
		// Backslashes in the path become forward slashes. The monitored file part comes last,
		// after all the text fields, and reports its progress to the same monitor given to the
		// constructor.
		Part[] parts = new Part[]{
				RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.UPLOAD_FILE_CHUNK, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, machineName, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_FILE_PATH, filePath.replace("\\", "/"), getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_FILE_NAME, fileName, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_FILE_TIMESTAMP, fileLastModified, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_FILE_SIZE, fileSize, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_CHUNK_INDEX, chunkIndex, getParameters()),
				RequestParts.createPart(RequestParameter.REGULAR_CHUNK_COUNT, chunkCount, getParameters()),
				RequestParts.createMonitoredFilePart(RequestParameter.REGULAR_FILE, fileName, chunkContents, monitor, getParameters())
		};
		LOGGER.trace(new TransactionMessage(this));
		return parts;
	}

	@Override
	public String sendForString() throws TransactionException {
		// The server's text is returned unchanged after a trace keyed by the transaction id.
		String answer = super.sendForString();
		LOGGER.trace("Transaction {} result: {}", getId(), answer);
		return answer;
	}

}
