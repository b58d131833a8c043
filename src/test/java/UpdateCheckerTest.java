/*
 * Checks UpdateChecker against the update server of StandIn.SERVER, which serves files from
 * stubs/updates. fetchUpdateDetails produces the UpdateDetails that fetchReleaseNotes and
 * downloadUpdate then use; the tests edit its URL lists in place to prove that these calls try the
 * URLs in order. The size and CRC in the answer are compared with the updater file on disk.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

import com.securitycoverage.model.UpdateDetails;

/**
 * The UpdateService jobs through the stand-in's update server.
 */
class UpdateCheckerTest {

    /**
     * Published URLs are the server's base URL plus "/files/" and the file's path.
     */
    private static final String FILES = StandIn.SERVER.baseUrl() + "/files/";
    private static final Path UPDATER = Path.of("stubs/updates/backupclient-updater.sh");

    private final UpdateService updates = new UpdateChecker();

    private UpdateDetails check(String product, String version) {
        // Each check uses a fresh key and fixed platform arguments; only product and version
        // change.
        return updates.fetchUpdateDetails(product, false, "Linux", false, version, "pid", StandIn.newKey());
    }

    @Test
    void olderVersionIsOfferedThePublishedUpdate() throws Exception {
        UpdateDetails details = check("backupclient", "1.1.9");
        assertTrue(details.isValid());
        assertTrue(details.isUpdateAvailable());
        assertEquals(List.of(FILES + "updates/backupclient-notes.txt"), details.getReleaseNotesUrl());
        assertEquals(List.of(FILES + "updates/backupclient-updater.sh"), details.getUpdateUrl());
        // Size and CRC are worked out from the same bytes the server publishes, so any edit to
        // that file keeps the test in step.
        assertEquals(String.valueOf(Files.size(UPDATER)), details.getUpdateSize());
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(UPDATER));
        assertEquals(Long.toHexString(crc.getValue()), details.getUpdateCrc());
        assertEquals("1.2.0", details.getUpdateVersion());

        // The published version itself gets no update, only the delay before the next check.
        UpdateDetails current = check("backupclient", "1.2.0");
        assertTrue(current.isValid());
        assertFalse(current.isUpdateAvailable());
        assertEquals("86400", current.getDelayCheck());

        UpdateDetails unknown = check("unpublished", "1.0.0");
        assertFalse(unknown.isValid());
        assertEquals("404", unknown.getErrorCode());
        assertEquals("Product unpublished is not published", unknown.getErrorMessage());
    }

    @Test
    void releaseNotesComeFromTheFirstUrlThatAnswers() throws Exception {
        UpdateDetails details = check("backupclient", "1.0.0");
        // A URL that fails is put first, so the notes must come from the next one that answers.
        details.getReleaseNotesUrl().add(0, FILES + "missing-notes.txt");
        assertEquals(Files.readString(Path.of("stubs/updates/backupclient-notes.txt")), updates.fetchReleaseNotes(details));
    }

    @Test
    void updaterIsTheFirstDownloadOfThePublishedSize() throws Exception {
        UpdateDetails details = check("backupclient", "1.0.0");
        // The notes file comes first but its size differs from the published size, so it is
        // skipped and the updater is downloaded.
        details.getUpdateUrl().add(0, FILES + "updates/backupclient-notes.txt");
        File updater = updates.downloadUpdate(details, new StandIn.Monitor(Integer.MAX_VALUE));
        assertArrayEquals(Files.readAllBytes(UPDATER), Files.readAllBytes(updater.toPath()));
        updater.delete();

        // Removing the real updater leaves only the wrong-sized file, so the download yields null.
        details.getUpdateUrl().remove(1);
        assertNull(updates.downloadUpdate(details, new StandIn.Monitor(Integer.MAX_VALUE)));
    }
}
