/*
 * Carries out file-level transfers against the backup server: restoring a file into a temporary
 * file, uploading a file as a list of chunk files with resume, locking and unlocking paths,
 * listing a machine's remote files, and deleting files or folders. Each operation builds one
 * transaction object, sends it and reads its text answer, where "1" marks success wherever the
 * answer is checked. Chunk uploads follow a fixed order: the server is first asked how many chunks
 * it already holds, then the remaining chunks go up one at a time, stopping at the first failure.
 * downloadFile rethrows transaction failures, and a busy server surfaces as ServerBusyException.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileTransferManager implements FileTransferService {
  private static final Logger LOGGER = LogManager.getLogger(FileTransferManager.class);

  /**
   * Downloads into a temporary .restore file, calls decryptor.decrypt on it, and lets
   * DownloadResultCode.fromFile judge the file together with that result. A code other than
   * SUCCESSFUL is thrown inside the try, so the shared catch deletes the temporary file before
   * rethrowing. The caller gets either the file, which it then owns, or an exception; null is
   * returned only when the temporary file cannot be created.
   */
  @Override

  public File downloadFile(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String fileName, final String filePath, final String machineName, final long fileTimestamp, final long fileSize, final String serverPath, final FileDecryptor decryptor, final ProgressMonitor monitor) throws TransactionException {
    DownloadFileTransaction downloadFileTransaction = new DownloadFileTransaction(accountKey, accountUsername, currentMachineIdentifier, fileName, filePath, machineName, String.valueOf(fileTimestamp), String.valueOf(fileSize), serverPath, monitor);
    File temporaryFile;
    try {
      temporaryFile = File.createTempFile(fileName + "...", ".restore", AppConfig.instance.paths.temporaryDirectory);
    } catch (IOException ex) {
      LOGGER.error("Could not create temporary file.", ex);
      return null;
    }

    try {
      downloadFileTransaction.downloadTo(temporaryFile);
      DownloadFileTransaction.DownloadResultCode answer = DownloadFileTransaction.DownloadResultCode.fromFile(temporaryFile, decryptor.decrypt(temporaryFile));

      if(DownloadFileTransaction.DownloadResultCode.SUCCESSFUL != answer) {
        throw new TransactionException(answer.getMessage(), null);
      }

      return temporaryFile;
    } catch (TransactionException ex) {
      FileUtils.deleteTemporaryFile(temporaryFile);
      LOGGER.warn("Could not download file " + fileName + ", at path " + filePath + ", from machine " + machineName, ex);
      throw ex;
    }
  }

  /**
   * Uploads the chunks in list order and returns true once every remaining chunk got the answer
   * "1". For example, with 5 chunks and a server count of 2, indexes 2 to 4 are sent as chunk
   * numbers 3, 4 and 5 of 5. A false from any chunk stops the loop and returns false, and
   * ServerBusyException passes through to the caller. If the server count is at least the list
   * size, nothing is sent and true is returned.
   */
  @Override
  public boolean uploadChunks(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String targetMachineName,
    final String filePath, final String fileName, final String fileLastModified, final String fileSize, final List<File> chunks, final ProgressMonitor monitor) throws ServerBusyException {
    // This check runs before the server is asked for its chunk count, so a cancelled upload sends
    // no transaction at all.
    if(monitor.isCancelled()) {
      return false;
    }

    // Resume after the chunks the server already has; single-chunk uploads always start from the beginning
    int uploadedChunks = (chunks.size() == 1) ? 0 : getUploadedChunkCount(accountKey, accountUsername, currentMachineIdentifier, targetMachineName, filePath, fileName, fileLastModified, fileSize);
    for(int chunkIndex = uploadedChunks; chunkIndex < chunks.size(); chunkIndex++) {
      if(!uploadChunk(accountKey, accountUsername, currentMachineIdentifier, targetMachineName, filePath, fileName, fileLastModified, fileSize, chunks.get(chunkIndex), chunkIndex + 1, chunks.size(), monitor)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Asks the server how many chunks of this file it already holds. An answer that is not an
   * integer, an integer of 1000 or more, or a failed transaction all yield 0, which restarts the
   * upload from the first chunk.
   */
  private int getUploadedChunkCount(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String targetMachineName,
    final String filePath, final String serverFileName, final String fileLastModified, final String fileSize) {
    GetUploadedChunksTransaction retrieveNumberOfUploadedChunks = new GetUploadedChunksTransaction(accountKey, accountUsername, currentMachineIdentifier, targetMachineName, filePath, serverFileName, fileLastModified, fileSize);

    try {
      String answer = retrieveNumberOfUploadedChunks.sendForString();

      try {
        int numberOfUploadedChunks = Integer.parseInt(answer);
        if(numberOfUploadedChunks < 1000) {
          return numberOfUploadedChunks;
        }

        LOGGER.warn("Could not retrieve the number of uploaded chunks, defaulting to 0. Unexpected answer: " + answer);
        return 0;
      } catch(NumberFormatException ex) {
        LOGGER.warn("Could not retrieve the number of uploaded chunks, defaulting to 0. Unexpected answer: " + answer);
        return 0;
      }
    } catch (TransactionException ex) {
      LOGGER.warn("Could not retrieve the number of uploaded chunks, defaulting to 0.", ex);
      return 0;
    }
  }

  /**
   * Sends one chunk and reports whether the server answered "1". The finally block deletes the
   * chunk file after every attempt that was sent, whether it succeeded, failed or found the server
   * busy. A cancellation caught at the top returns before the try, so that chunk file is left in
   * place.
   */
  private boolean uploadChunk(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String targetMachineName,
    final String filePath, final String fileName, final String fileLastModified, final String fileSize, final File chunk, final int chunkIndex, final int chunkCount, final ProgressMonitor monitor) throws ServerBusyException {

    if(monitor.isCancelled()) {
      return false;
    }

    // A single-chunk upload sends index 0 of count 0; otherwise the one-based index and the total
    // are sent, such as 3 and 5.
    UploadFileChunkTransaction uploadFileChunk = new UploadFileChunkTransaction(accountKey, accountUsername, currentMachineIdentifier, targetMachineName, filePath, fileName,
      fileLastModified, fileSize, String.valueOf(chunkCount == 1 ? 0 : chunkIndex), String.valueOf(chunkCount == 1 ? 0 : chunkCount), chunk, monitor);
    try {
      String answer = uploadFileChunk.sendForString();
      // Answer code 1020 means the backup service is busy
      if(answer != null && answer.startsWith("1020")) {
        AppConfig.notifyServerBusy();
        throw new ServerBusyException();
      }

      if("1".equals(answer)) {
        return true;
      } else {
        LOGGER.warn("Could not upload file. Unexpected answer: " + answer);
        return false;
      }
    } catch (TransactionException ex) {
      LOGGER.warn("Could not upload file", ex);
      return false;
    } finally {
      //Either response was received or an exception was thrown, in any case the file must be deleted.
      chunk.delete();
    }
  }

  /**
   * Returns true only on the answer "1". A transaction failure is logged and gives false, the same
   * result as a refused lock.
   */
  @Override
  public boolean lockFile(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String machineName, final String lockType, final String lockedFilePath) {
    LockTransaction lock = new LockTransaction(accountKey, accountUsername, currentMachineIdentifier, machineName, lockType, lockedFilePath);
    try {
      String answer = lock.sendForString();
      return "1".equals(answer);
    } catch (TransactionException ex) {
      LOGGER.warn("Could not lock", ex);
    }
    return false;
  }

  /**
   * The unlock answer is not inspected. Only a transaction failure is logged, and nothing is
   * reported back to the caller.
   */
  @Override
  public void unlockFile(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String machineName, final String lockType, final String lockedFilePath) {
    UnlockTransaction unlock = new UnlockTransaction(accountKey, accountUsername, currentMachineIdentifier, machineName, lockType, lockedFilePath);
    try {
      unlock.sendForString();
    } catch (TransactionException ex) {
      LOGGER.warn("Could not unlock", ex);
    }
  }

  /**
   * Fetches the machine's file layout as newline-separated lines and returns each path relative to
   * the machine's root. An empty answer gives an empty list, while a transaction failure gives
   * null, so callers can tell the two apart.
   */
  @Override
  public List<Path> listRemoteFiles(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String targetMachineName, final boolean targetIsSyncMachine) {
    RetrieveFilesystemTransaction retrieveFilesystem = new RetrieveFilesystemTransaction(accountKey, accountUsername, currentMachineIdentifier, targetMachineName);
    try {
      String answer = retrieveFilesystem.sendForString();
      List<Path> processedResults = new ArrayList<>();
      if(answer.isEmpty()) {
        return processedResults;
      }

      List<String> rawResults = Arrays.asList(answer.split(BackendProtocol.FolderConstants.NEWLINE));
      // Sync machines split on the folder root prefix; other machines split on the account key and
      // machine name joined with slashes.
      final String pathSeparator = targetIsSyncMachine ? BackendProtocol.FolderConstants.FOLDER_ROOT_PREFIX : accountKey + "/" + targetMachineName + "/";

      rawResults.forEach((final String rawResult) -> {
        String result = PasswordHasher.decode(rawResult);
        // Pattern.quote makes split treat the separator literally. For example, with key k and
        // machine m, a decoded line x/k/m/docs/a.txt splits on k/m/ into x/ and docs/a.txt, and
        // the second part becomes the path.
        String[] rawResultComponents = result.split(Pattern.quote(pathSeparator));

        // A line without the separator gives one part, and a line where it appears twice gives
        // three. Both are logged and skipped rather than failing the whole listing.
        if(rawResultComponents.length != 2) {
          LOGGER.warn("Unexpected line on obfilelayoutraw: " + rawResult);
        } else {
          processedResults.add(Paths.get(rawResultComponents[1]));
        }
      });

      return processedResults;
    } catch (TransactionException ex) {
      LOGGER.warn("Could not retrieve remote filesystem", ex);
      return null;
    }
  }

  /**
   * Returns true only on "1"; other answers and transaction failures are logged and give false.
   * substractQuota is passed to the transaction unchanged.
   */
  @Override
  public boolean deleteFile(final String accountKey, final String accountUsername, final String currentMachineIdentifier,
    final String targetMachineName, final String filePath, final String fileName, final String fileLastModified, final String fileSize, final boolean substractQuota) {
    DeleteFileTransaction deleteFile = new DeleteFileTransaction(accountKey, accountUsername, currentMachineIdentifier, targetMachineName, filePath, fileName, fileLastModified, fileSize, substractQuota);
    try {

      String answer = deleteFile.sendForString();
      if("1".equals(answer)) {
        return true;
      } else {
        LOGGER.warn("Could not delete file. Unexpected answer: " + answer);
        return false;
      }
    } catch (TransactionException ex) {
      LOGGER.warn("Could not delete file", ex);
      return false;
    }
  }

  /**
   * Uses the same answer rule as deleteFile, for a folder named only by its path, with no target
   * machine.
   */
  @Override
  public boolean deleteFolder(final String accountKey, final String accountUsername, final String currentMachineIdentifier,
    final String deletedFolderPath) {
    DeleteFolderTransaction deleteFolder = new DeleteFolderTransaction(accountKey, accountUsername, currentMachineIdentifier, deletedFolderPath);
    try {

      String answer = deleteFolder.sendForString();
      if("1".equals(answer)) {
        return true;
      } else {
        LOGGER.warn("Could not delete folder. Unexpected answer: " + answer);
        return false;
      }
    } catch (TransactionException ex) {
      LOGGER.warn("Could not delete file", ex);
      return false;
    }
  }

  /**
   * Uses the same answer rule again, through DeleteEmptyFolderTransaction, which also receives the
   * target machine name.
   */
  @Override
  public boolean deleteFolderFromMachine(final String accountKey, final String accountUsername, final String currentMachineIdentifier,
    final String targetMachineName, final String deletedFolderPath) {
    DeleteEmptyFolderTransaction deleteFolder = new DeleteEmptyFolderTransaction(accountKey, accountUsername, currentMachineIdentifier, targetMachineName, deletedFolderPath);
    try {

      String answer = deleteFolder.sendForString();
      if("1".equals(answer)) {
        return true;
      } else {
        LOGGER.warn("Could not delete folder. Unexpected answer: " + answer);
        return false;
      }
    } catch (TransactionException ex) {
      LOGGER.warn("Could not delete file", ex);
      return false;
    }
  }
}
