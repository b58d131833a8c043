/*
 * Uploads a settings file for a machine, either from an in-memory string or from a local file with
 * progress reporting. Each constructor fills exactly one source, fileContents or file together
 * with monitor, leaving the other null, and buildParts chooses its branch by checking file. Both
 * branches send the same five fields ahead of the file part, and sendForString traces the reply
 * under the transaction id.
 */
import java.io.File;
import java.io.IOException;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UploadSettingsTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(UploadSettingsTransaction.class);

  private final String accountKey;
  private final String accountUsername;
  private final String currentMachineIdentifier;
  private final String machineName;
  private final String fileName;
  /**
   * Set only by the string constructor; null when a File is uploaded.
   */
  private final String fileContents;

  /**
   * Set only by the file constructor; a null file is what selects the in-memory branch in
   * buildParts.
   */
  private final File file;
  private final ProgressMonitor monitor;

  /**
   * In-memory variant: the file part is built from fileName and fileContents, and no progress is
   * reported.
   */
  public UploadSettingsTransaction(final String accountKey, final String accountUsername,
                                   final String currentMachineIdentifier, final String machineName,
                                   final String fileName, final String fileContents) {
    super(TransactionType.REGULAR, TransactionType.FILE_TRANSFER_TIMEOUT);

    this.accountKey = accountKey;
    this.accountUsername = accountUsername;
    this.currentMachineIdentifier = currentMachineIdentifier;
    this.machineName = machineName;
    this.fileName = fileName;
    this.fileContents = fileContents;

    this.file = null;
    this.monitor = null;
  }

  /**
   * File variant: the monitor is handed to the monitored file part, and a null file passed here
   * makes buildParts take the string branch with null contents.
   */
  public UploadSettingsTransaction(final String accountKey, final String accountUsername,
                                   final String currentMachineIdentifier, final String machineName,
                                   final String fileName, final File file, final ProgressMonitor monitor) {
    super(TransactionType.REGULAR, TransactionType.FILE_TRANSFER_TIMEOUT);

    this.accountKey = accountKey;
    this.accountUsername = accountUsername;
    this.currentMachineIdentifier = currentMachineIdentifier;
    this.machineName = machineName;
    this.fileName = fileName;
    this.fileContents = null;

    this.file = file;
    this.monitor = monitor;
  }


  @Override
  protected Part[] buildParts() throws IOException {
    getParameters().clear();

    final Part[] parts;
    // Only the last part differs between the branches: createPart with the string, or
    // createMonitoredFilePart with the file and monitor.
    if (file == null)
      parts = new Part[]{
          RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.UPLOAD_SETTINGS_FILE, getParameters()),
          RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
          RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
          RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
          RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, machineName, getParameters()),
          RequestParts.createPart(RequestParameter.REGULAR_FILE, fileName, fileContents, getParameters())
      };
    else
      parts = new Part[]{
          RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.UPLOAD_SETTINGS_FILE, getParameters()),
          RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
          RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters()),
          RequestParts.createPart(RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, currentMachineIdentifier, getParameters()),
          RequestParts.createPart(RequestParameter.REGULAR_MACHINE_NAME, machineName, getParameters()),
          RequestParts.createMonitoredFilePart(RequestParameter.REGULAR_FILE, fileName, file, monitor, getParameters())
      };

    LOGGER.trace(new TransactionMessage(this));
    return parts;
  }

  @Override
  public String sendForString() throws TransactionException {
      String answer = super.sendForString();
      LOGGER.trace("Transaction {} result: {}", getId(), answer);
      return answer;
  }
}
