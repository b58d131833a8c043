/*
 * Drives FileTransferManager through uploads in chunks, resumed uploads, downloads restored by
 * StandIn.GUNZIP, locks, listings and deletions against the storage gateway of StandIn.SERVER.
 * Uploads always go up as gzip-compressed chunk files, and the upload deletes each chunk once the
 * server has it. A fresh key per instance keeps each test's files and quota apart.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The FileTransferService jobs through the stand-in's storage gateway.
 */
class FileTransferManagerTest {

    /**
     * 49 characters repeated 40 times make 1960 bytes, enough that the compressed form splits into
     * three non-empty chunks.
     */
    private static final byte[] CONTENT = "a file to back up, long enough to cut into parts ".repeat(40).getBytes();

    private final FileTransferService transfers = new FileTransferManager();
    private final String key = StandIn.newKey();

    private File download(String machine, String path, String name) throws TransactionException {
        // The monitor never cancels, and GUNZIP restores the file in place after download.
        return transfers.downloadFile(key, "user", "pid", name, path, machine, 1L, CONTENT.length, "", StandIn.GUNZIP, new StandIn.Monitor(Integer.MAX_VALUE));
    }

    /**
     * Used bytes come from the account quota, so deletions can be checked against it.
     */
    private long usedBytes() {
        return new BackupServiceClient().getAccountQuota(key, "user").getUsedQuota();
    }

    @Test
    void chunksGoUpJoinedAndComeBackRestored() throws Exception {
        List<File> chunks = StandIn.chunks(CONTENT, 3);
        assertTrue(transfers.uploadChunks(key, "user", "pid", "laptop", "docs", "a.txt", "1", String.valueOf(CONTENT.length), chunks, new StandIn.Monitor(Integer.MAX_VALUE)));
        // Sent chunks are deleted by the upload.
        assertFalse(chunks.get(0).exists() || chunks.get(2).exists());
        File restored = download("laptop", "docs", "a.txt");
        assertArrayEquals(CONTENT, Files.readAllBytes(restored.toPath()));
        restored.delete();

        // A single-chunk upload through StandIn.upload must restore the same way.
        StandIn.upload(key, "laptop", "docs", "b.txt", CONTENT);
        restored = download("laptop", "docs", "b.txt");
        assertArrayEquals(CONTENT, Files.readAllBytes(restored.toPath()));
        restored.delete();
    }

    @Test
    void cancelledUploadResumesAfterTheHeldParts() throws Exception {
        List<File> first = StandIn.chunks(CONTENT, 3);
        // Monitor(2) cancels after two blocks, so the upload returns false and the third chunk
        // file is kept.
        assertFalse(transfers.uploadChunks(key, "user", "pid", "laptop", "docs", "a.txt", "1", String.valueOf(CONTENT.length), first, new StandIn.Monitor(2)));
        assertTrue(first.get(2).exists());

        List<File> second = StandIn.chunks(CONTENT, 3);
        assertTrue(transfers.uploadChunks(key, "user", "pid", "laptop", "docs", "a.txt", "1", String.valueOf(CONTENT.length), second, new StandIn.Monitor(Integer.MAX_VALUE)));
        // The resumed upload skips the two parts the server already holds, so it leaves those
        // files in place and sends and deletes only the third.
        assertTrue(second.get(0).exists() && second.get(1).exists());
        assertFalse(second.get(2).exists());
        File restored = download("laptop", "docs", "a.txt");
        assertArrayEquals(CONTENT, Files.readAllBytes(restored.toPath()));
        restored.delete();
    }

    @Test
    void uploadPastTheMachineQuotaIsRefusedAsBusy() throws Exception {
        // A quota of 100 bytes is below the compressed content's size, so the server refuses the
        // upload and the client raises ServerBusyException.
        assertTrue(new BackupServiceClient().setAccountQuota(key, "user", "pid", "laptop", 100L));
        assertThrows(ServerBusyException.class, () -> StandIn.upload(key, "laptop", "docs", "a.txt", CONTENT));
    }

    @Test
    void missingFileIsNotRestored() throws Exception {
        StandIn.upload(key, "laptop", "docs", "a.txt", CONTENT);
        String name = key + ".txt";
        // A missing file and an unknown machine both throw.
        assertThrows(TransactionException.class, () -> download("laptop", "docs", name));
        assertThrows(TransactionException.class, () -> download("unknown machine", "docs", name));
        // A failed download leaves no temporary file whose name starts with the requested one.
        assertEquals(0, AppConfig.instance.paths.temporaryDirectory.list((dir, file) -> file.startsWith(name)).length);
    }

    @Test
    void lockIsHeldByOneMachineUntilUnlocked() {
        assertTrue(transfers.lockFile(key, "user", "pid-a", "laptop", "3", "docs/a.txt"));
        // Locking again from the same machine succeeds, while another machine is refused until
        // unlockFile runs.
        assertTrue(transfers.lockFile(key, "user", "pid-a", "laptop", "3", "docs/a.txt"));
        assertFalse(transfers.lockFile(key, "user", "pid-b", "desktop", "3", "docs/a.txt"));
        transfers.unlockFile(key, "user", "pid-a", "laptop", "3", "docs/a.txt");
        assertTrue(transfers.lockFile(key, "user", "pid-b", "desktop", "3", "docs/a.txt"));
    }

    @Test
    void listingGivesPathsWithinTheMachineOrTheSyncArea() throws Exception {
        StandIn.upload(key, "laptop", "docs/letters", "a.txt", CONTENT);
        StandIn.upload(key, "iFolder", "root/shared", "b.txt", CONTENT);
        // Paths are relative to the machine's folder; with the sync-area flag true, the leading
        // "root/" is dropped; a machine without files gives an empty list.
        assertEquals(List.of(Paths.get("docs/letters/a.txt")), transfers.listRemoteFiles(key, "user", "pid", "laptop", false));
        assertEquals(List.of(Paths.get("shared/b.txt")), transfers.listRemoteFiles(key, "user", "pid", "iFolder", true));
        assertEquals(List.of(), transfers.listRemoteFiles(key, "user", "pid", "desktop", false));
    }

    @Test
    void deletedFileLeavesTheListingAndTheQuotaWhenAsked() throws Exception {
        StandIn.upload(key, "laptop", "docs", "a.txt", CONTENT);
        StandIn.upload(key, "laptop", "docs", "b.txt", CONTENT);
        long used = usedBytes();

        // With the last argument false, the quota stays the same; with true, the given size "100"
        // is taken from the used bytes even though the stored file is a different size.
        assertTrue(transfers.deleteFile(key, "user", "pid", "laptop", "docs", "a.txt", "1", "100", false));
        assertEquals(used, usedBytes());
        assertTrue(transfers.deleteFile(key, "user", "pid", "laptop", "docs", "b.txt", "1", "100", true));
        assertEquals(used - 100, usedBytes());
        assertEquals(List.of(), transfers.listRemoteFiles(key, "user", "pid", "laptop", false));
        // Deleting a file that is already gone returns false.
        assertFalse(transfers.deleteFile(key, "user", "pid", "laptop", "docs", "b.txt", "1", "100", true));
    }

    @Test
    void foldersAreDeletedFromTheSyncAreaOrWhenEmpty() throws Exception {
        StandIn.upload(key, "iFolder", "root/shared", "b.txt", CONTENT);
        // A sync-area folder is deleted with its files.
        assertTrue(transfers.deleteFolder(key, "user", "pid", "shared"));
        assertEquals(List.of(), transfers.listRemoteFiles(key, "user", "pid", "iFolder", true));

        StandIn.upload(key, "laptop", "docs", "a.txt", CONTENT);
        StandIn.upload(key, "laptop", "old", "b.txt", CONTENT);
        // "old" is emptied first, since a machine folder is only deleted when empty; "docs" still
        // holds a file, so it is refused and stays on disk.
        transfers.deleteFile(key, "user", "pid", "laptop", "old", "b.txt", "1", "1", false);
        assertTrue(transfers.deleteFolderFromMachine(key, "user", "pid", "laptop", "old"));
        assertFalse(transfers.deleteFolderFromMachine(key, "user", "pid", "laptop", "docs"));
        Path docs = StandIn.SERVER.getStorage().getRoot().resolve("accounts").resolve(key).resolve("laptop/docs");
        assertTrue(Files.isDirectory(docs));
    }
}
