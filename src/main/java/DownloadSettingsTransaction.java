/*
 * Fetches a named settings file stored for a machine, either streaming it into a local file or
 * reading it into a string. Both downloadTo and readContents call the inherited sendForPost, read
 * the response body and release the HTTP connection in a finally block, so the connection is given
 * back whether reading succeeds or fails. buildParts supplies the action name plus four
 * identifying fields.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadSettingsTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(DownloadSettingsTransaction.class);

  private final String accountKey;
  private final String accountUsername;
  private final String machineName;
  private final String fileName;

  public DownloadSettingsTransaction(final String accountKey, final String accountUsername,
                                     final String machineName, final String fileName) {
    // Uses the file-transfer timeout constant, as the upload transaction does, rather than 0 or
    // the general setting.
    super(TransactionType.REGULAR, TransactionType.FILE_TRANSFER_TIMEOUT);
    this.accountKey = accountKey;
    this.accountUsername = accountUsername;
    this.machineName = machineName;
    this.fileName = fileName;
  }

  @Override
  protected Part[] buildParts() {
    getParameters().clear();

    final Part[] parts = new Part[] {
        RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.DOWNLOAD_SETTINGS_FILE, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, machineName, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_FILE, fileName, getParameters())
    };

    LOGGER.trace(new TransactionMessage(this));
    return parts;
  }

  /**
   * Overwrites destination with the raw response body, copying through a 10 * 1024 = 10240-byte
   * buffer. The response stream closes first, then the file stream, then the connection is
   * released; an IOException from opening, reading or writing becomes a TransactionException.
   */
  public void downloadTo(final File destination) throws TransactionException {
    final PostMethod postMethod = sendForPost();
    try {
      try (FileOutputStream temporaryFileStream = new FileOutputStream(destination)) {
        try (InputStream responseStream = postMethod.getResponseBodyAsStream()) {
          StreamUtils.copy(responseStream, temporaryFileStream, 10 * 1024);
        }
      }
    } catch (IOException ex) {
        throw new TransactionException("Download failed", ex);
    } finally {
        postMethod.releaseConnection();
    }
  }

  /**
   * A reply exactly equal to either of these strings is rejected by readContents instead of being
   * returned as file contents.
   */
  private static final String ZERO_CODE = "0";
  private static final String UNEXPECTED_CODE = "1001";
  /**
   * Buffers the whole body in memory, decodes it with the inherited CHARSET_NAME and returns it. A
   * body of exactly "0" or "1001" throws TransactionException with no cause, while "10010" or " 0"
   * is returned, since the comparison is exact.
   */
  public String readContents() throws TransactionException {
    final PostMethod postMethod = sendForPost();
    try {
      try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
        try (InputStream responseStream = postMethod.getResponseBodyAsStream()) {
          StreamUtils.copy(responseStream, byteArrayOutputStream, 10 * 1024);
          final String contents = byteArrayOutputStream.toString(CHARSET_NAME);
          if (ZERO_CODE.equals(contents) || UNEXPECTED_CODE.equals(contents))
            throw new TransactionException("Unxepected contents: " + contents, null);
          LOGGER.trace("Transaction {} result: {}", getId(), contents);
          return contents;
        }
      }
    } catch (IOException ex) {
        throw new TransactionException("Download failed", ex);
    } finally {
        postMethod.releaseConnection();
    }
  }
}
