/*
 * Declares upload, download, locking, listing and deletion of backed-up files. A file is named by
 * its folder path, file name, last-modified time and size. Upload and delete take the time and
 * size as decimal strings, downloadFile as longs.
 */
import java.io.File;
import java.nio.file.Path;
import java.util.List;

/**
 * Moves backed up files to and from the account's storage.
 */
public interface FileTransferService {

    /**
     * Example hands in decompressInPlace as the decryptor and the same folder string that it used
     * for the upload.
     */
    File downloadFile(String accountKey, String accountUsername, String currentMachineIdentifier, String fileName, String filePath, String machineName,
            long fileTimestamp, long fileSize, String serverPath, FileDecryptor decryptor, ProgressMonitor monitor) throws TransactionException;

    /**
     * Example passes consecutive slices of one gzip stream, in order; a refusal surfaces as
     * ServerBusyException rather than false.
     */
    boolean uploadChunks(String accountKey, String accountUsername, String currentMachineIdentifier, String targetMachineName, String filePath,
            String fileName, String fileLastModified, String fileSize, List<File> chunks, ProgressMonitor monitor) throws ServerBusyException;

    /**
     * Paired with unlockFile, which takes the same lock type and path.
     */
    boolean lockFile(String accountKey, String accountUsername, String currentMachineIdentifier, String machineName, String lockType, String lockedFilePath);

    void unlockFile(String accountKey, String accountUsername, String currentMachineIdentifier, String machineName, String lockType, String lockedFilePath);

    List<Path> listRemoteFiles(String accountKey, String accountUsername, String currentMachineIdentifier, String targetMachineName, boolean targetIsSyncMachine);

    boolean deleteFile(String accountKey, String accountUsername, String currentMachineIdentifier, String targetMachineName, String filePath,
            String fileName, String fileLastModified, String fileSize, boolean substractQuota);

    boolean deleteFolder(String accountKey, String accountUsername, String currentMachineIdentifier, String deletedFolderPath);

    boolean deleteFolderFromMachine(String accountKey, String accountUsername, String currentMachineIdentifier, String targetMachineName,
            String deletedFolderPath);
}
