/*
 * Backs up one file and restores it against a live account. The director's answer sets the REGULAR
 * gateway URL for the rest of the run. The file is then gzip-compressed and uploaded as 16 KiB
 * chunks, and the machine's remote files are listed. The file is then downloaded, gunzipped in
 * place by decompressInPlace, and compared byte for byte with the original before the quota and
 * devices are printed. The same folder, name, timestamp and size go to both upload and download,
 * and MONITOR serves both.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.securitycoverage.model.AccountQuota;
import com.securitycoverage.model.BackendInfo;
import com.securitycoverage.model.DeviceInformation;

/**
 * The library's start for a user: backs up one file and restores it, with the account key, user
 * name and machine name that a licensed installation holds (it makes no licence call).
 *
 * Run it with the base URL of the gateways in the system property backup.gateway.url, and the
 * arguments ACCOUNT_KEY USER_NAME MACHINE_NAME FILE.
 */
public class Example {

    /**
     * Largest chunk, 16,384 bytes of gzip output: a 40,000-byte archive gives chunks of 16,384,
     * 16,384 and 7,232 bytes.
     */
    private static final int CHUNK_SIZE = 16 * 1024;

    public static void main(String[] args) throws Exception {
        // With fewer than four arguments this throws ArrayIndexOutOfBoundsException.
        String accountKey = args[0];
        String userName = args[1];
        String machineName = args[2];
        // Made absolute so that getParent is not null for a bare name such as report.txt.
        File file = new File(args[3]).getAbsoluteFile();
        // A new 16-byte random value, 32 hex digits, on every run; generate ignores its argument
        // array.
        String machineIdentifier = Generators.Type.MACHINE_IDENTIFIER.generate(new Object[0]);

        // the director names the account's storage gateway
        BackendInfo backendInfo = new RegularBackend().fetchBackendInfo(accountKey);
        TransactionType.REGULAR.setUrl(backendInfo.getGatewayUrl());
        System.out.println("Gateway: " + backendInfo.getGatewayUrl());

        // a backup is compressed, then uploaded in chunks
        FileTransferService transfers = new FileTransferManager();
        // A Windows folder such as C:\data becomes C:/data.
        String folder = file.getParent().replace('\\', '/');
        List<File> chunks = compressedChunks(file);
        boolean uploaded = transfers.uploadChunks(accountKey, userName, machineIdentifier, machineName, folder, file.getName(),
                String.valueOf(file.lastModified()), String.valueOf(file.length()), chunks, MONITOR);
        System.out.println("Uploaded " + file.getName() + " in " + chunks.size() + " chunk(s): " + uploaded);

        System.out.println("Files of " + machineName + ": " + transfers.listRemoteFiles(accountKey, userName, machineIdentifier, machineName, false));

        File restored = transfers.downloadFile(accountKey, userName, machineIdentifier, file.getName(), folder, machineName,
                file.lastModified(), file.length(), "", Example::decompressInPlace, MONITOR);
        System.out.println("Restored " + file.getName() + ": " + restored.length() + " bytes, the same as the original: "
                + Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(restored.toPath())));
        restored.delete();

        AccountQuota quota = new BackupServiceClient().getAccountQuota(accountKey, userName);
        System.out.println("Quota: " + quota.getUsedQuota() + " of " + quota.getAccountQuota() + " bytes used");
        for (DeviceInformation device : quota.getDevices()) {
            System.out.println("  " + device.getDeviceName() + ": " + device.getBackupSize() + " bytes, last backup "
                    + Instant.ofEpochMilli(device.getLastBackupTimestamp()));
        }
    }

    /**
     * Never cancels and drops every progress report. Static initialisers run before main, so it is
     * set even though it is declared below.
     */
    private static final ProgressMonitor MONITOR = new ProgressMonitor() {
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void transferred(long bytes, ProgressType type) {
        }
    };

    private static List<File> compressedChunks(File file) throws IOException {
        File compressed = File.createTempFile(file.getName(), ".gz");
        // Closing the gzip stream writes its trailer, which must be on disk before the bytes are
        // read back.
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(compressed.toPath()))) {
            Files.copy(file.toPath(), out);
        }
        byte[] bytes = Files.readAllBytes(compressed.toPath());
        compressed.delete();
        List<File> chunks = new ArrayList<>();
        // Even an empty file gives a non-empty gzip stream, so there is always at least one chunk.
        for (int start = 0; start < bytes.length; start += CHUNK_SIZE) {
            File chunk = File.createTempFile(file.getName(), ".chunk");
            Files.write(chunk.toPath(), Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + CHUNK_SIZE)));
            chunks.add(chunk);
        }
        return chunks;
    }

    /**
     * This example's FileDecryptor: its backups are gzip-compressed, not encrypted.
     */
    private static boolean decompressInPlace(File file) {
        // Non-gzip input fails here with a ZipException, which is an IOException, so the method
        // returns false and leaves the file untouched.
        try (InputStream in = new GZIPInputStream(Files.newInputStream(file.toPath()))) {
            // The whole content is read before writing, since Files.write truncates this same
            // file.
            byte[] restored = in.readAllBytes();
            Files.write(file.toPath(), restored);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
}
