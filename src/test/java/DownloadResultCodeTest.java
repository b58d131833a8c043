/*
 * Checks how DownloadResultCode.fromFile reads a downloaded file: its leading text names a result
 * code unless the backup was restored. A single temporary file is rewritten between cases and
 * deleted in finally.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * How a downloaded file is read as a result: a restored backup, or a code in place of content.
 */
class DownloadResultCodeTest {

    @Test
    void theFileHeadNamesTheResultUnlessTheBackupWasRestored() throws Exception {
        File file = File.createTempFile("download", ".restore");
        try {
            // The same content "0" means FILE_NOT_FOUND when not restored, but SUCCESSFUL when the
            // restored flag is true.
            Files.writeString(file.toPath(), "0");
            assertEquals(DownloadFileTransaction.DownloadResultCode.FILE_NOT_FOUND, DownloadFileTransaction.DownloadResultCode.fromFile(file, false));
            assertEquals(DownloadFileTransaction.DownloadResultCode.SUCCESSFUL, DownloadFileTransaction.DownloadResultCode.fromFile(file, true));
            // Only the leading number counts: "1003 and more" still maps to INVALID_FILE_NAME.
            Files.writeString(file.toPath(), "1003 and more");
            assertEquals(DownloadFileTransaction.DownloadResultCode.INVALID_FILE_NAME, DownloadFileTransaction.DownloadResultCode.fromFile(file, false));
            // Text without a leading code maps to UNKNOWN.
            Files.writeString(file.toPath(), "plain content");
            assertEquals(DownloadFileTransaction.DownloadResultCode.UNKNOWN, DownloadFileTransaction.DownloadResultCode.fromFile(file, false));
        } finally {
            file.delete();
        }
    }
}
