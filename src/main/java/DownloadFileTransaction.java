/*
 * Downloads one stored file into a local file. buildParts identifies the file by account, machine,
 * name, path, timestamp and size. downloadTo sends the request through sendForPost and streams the
 * response body into the destination, while a ProgressMonitor can cancel the download or receive
 * its progress. DownloadResultCode.fromFile reads a result code from the head of the written file,
 * so it is used after downloadTo has filled the destination.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
    CLIENT <----> DownloadFileTransaction <----> SERVER
 */
public class DownloadFileTransaction extends BaseRequest {

    private static final Logger LOGGER = LogManager.getLogger(DownloadFileTransaction.class);

    private final String accountKey;
    private final String accountUsername;
    private final String currentMachineIdentifier;
    private final String fileName;
    private final String filePath;
    private final String machineName;
    private final String fileTimestamp;
    private final String fileSize;
    private final String serverPath;
    /**
     * Checked for cancellation before the request is sent, then handed to the stream copy for
     * progress.
     */
    private final ProgressMonitor monitor;

    public DownloadFileTransaction(String accountKey, String accountUsername, String currentMachineIdentifier, String fileName,
                                   String filePath, String machineName, String fileTimestamp, String fileSize, String serverPath,
                                   ProgressMonitor monitor) {
        super(TransactionType.REGULAR, (int) Settings.Group.Key.TRANSACTION_TIMEOUT.longValue());
        this.accountKey = accountKey;
        this.accountUsername = accountUsername;
        this.currentMachineIdentifier = currentMachineIdentifier;
        this.fileName = fileName;
        this.filePath = filePath;
        this.machineName = machineName;
        this.fileTimestamp = fileTimestamp;
        this.fileSize = fileSize;
        this.serverPath = serverPath;
        this.monitor = monitor;
    }

    @Override
    protected Part[] buildParts() {
        getParameters().clear();
        // The file name is sent twice, under both the file-name and file parameters; backslashes
        // in the path become forward slashes.
        Part[] parts = new Part[]{
                RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.DOWNLOAD_FILE, getParameters()),
                RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
                RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
                RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
                RequestParts.createPart(RequestParameter.REGULAR_FILE_NAME, fileName, getParameters()),
                RequestParts.createPart(RequestParameter.REGULAR_FILE, fileName, getParameters()),
                RequestParts.createPart(RequestParameter.REGULAR_FILE_PATH, filePath.replace("\\", "/"), getParameters()),
                RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, machineName, getParameters()),
                RequestParts.createPart(RequestParameter.REGULAR_FILE_TIMESTAMP, fileTimestamp, getParameters()),
                RequestParts.createPart(RequestParameter.REGULAR_FILE_SIZE, fileSize, getParameters())
        };
        LOGGER.trace(new TransactionMessage(this));
        return parts;
    }

    public void downloadTo(File destination) throws TransactionException {
        // A cancelled monitor stops the call before any request is made and before the destination
        // is opened.
        if (monitor.isCancelled()) throw new TransactionException("Download Cancelled", null);
        // The request goes out before the destination is opened, so a failing send leaves an
        // existing destination file as it was.
        PostMethod postMethod = sendForPost();
        // Opening the output stream truncates any earlier contents. Both streams are closed before
        // the finally block releases the connection.
        try (FileOutputStream temporaryFileStream = new FileOutputStream(destination);
             InputStream responseStream = postMethod.getResponseBodyAsStream()) {
            // Copies the whole body into the destination, reporting progress to the monitor as
            // DOWNLOAD.
            StreamUtils.copy(responseStream, temporaryFileStream, 10240, monitor, ProgressType.DOWNLOAD);
        } catch (IOException ex) {
            // IOExceptions from opening, reading or writing are wrapped, so callers only handle
            // TransactionException.
            throw new TransactionException("Download failed", ex);
        } finally {
            // Runs after success and after failure alike, so the connection is released even when
            // the copy throws.
            postMethod.releaseConnection();
        }
    }

    /**
     * Maps the numeric reply that can stand in a downloaded file's place to a constant with a
     * display message; UNKNOWN covers any head that matches none of the codes.
     */
    public enum DownloadResultCode {

        SUCCESSFUL(1, "Transaction Successfull"),
        FILE_NOT_FOUND(0, "File Not Found"),
        INVALID_ACCOUNT_KEY(1000, "Invalid Account Key"),
        INVALID_WORKSTATION(1001, "Invalid Device"),
        INVALID_FILE_PATH(1002, "Invalid File Path"),
        INVALID_FILE_NAME(1003, "Invalid File Name"),
        INVALID_FILE_TIMESTAMP(1004, "Invalid File Timestamp"),
        INVALID_FILE_SIZE(1005, "Invalid File Size"),
        UNKNOWN(-1, "Unkown Answer Code");



        /**
         * Compared as its decimal text with the file head, so 1003 matches "1003".
         */
        private final int code;
        private final String message;

        DownloadResultCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * For encrypted-compressed downloads the file is not read and SUCCESSFUL is returned at
         * once. Otherwise the first four characters are compared with each constant's code in
         * declaration order and the first equal one is returned: a head of "1004" gives
         * INVALID_FILE_TIMESTAMP, and a head matching none is logged as an error and gives
         * UNKNOWN.
         */
        public static DownloadResultCode fromFile(final File file, boolean isEncryptedCompressed) throws TransactionException {
            if (isEncryptedCompressed) return DownloadFileTransaction.DownloadResultCode.SUCCESSFUL;
            String errorCodeString = StreamUtils.readHead(file, 4); //file will contain useful message if download was not successfull
            for (DownloadResultCode possibleAnswer : values()) {
                if (String.valueOf(possibleAnswer.code).equals(errorCodeString)) {
                    return possibleAnswer;
                }
            }
            LOGGER.error("Unknown error code for DownloadFile transaction: {}", errorCodeString);
            return DownloadFileTransaction.DownloadResultCode.UNKNOWN;
        }

        public String getMessage() {
            return message;
        }
    }

}
