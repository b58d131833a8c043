/*
 * Runs each BackupService call of BackupServiceClient against the storage gateway that
 * StandIn.SERVER serves, and checks the results both through the client and straight in the
 * server's storage. JUnit creates a new instance for each test method, so every test gets a fresh
 * key and thus an empty account of its own. Several checks read the server's files or records
 * directly, such as stored bytes, machine quotas and status reports, to prove what the client
 * sent.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.securitycoverage.model.AccountQuota;
import com.securitycoverage.model.DeviceInformation;
import com.securitycoverage.model.RemoteBackupSettings;

/**
 * The BackupService jobs through the stand-in's storage gateway.
 */
class BackupServiceClientTest {

    private static final StandInServer SERVER = StandIn.SERVER;

    private final BackupService service = new BackupServiceClient();
    /**
     * A new key per instance means a new, empty account on the server for each test.
     */
    private final String key = StandIn.newKey();

    /**
     * Finds a machine by name in the account's quota listing, or null when it is absent.
     */
    private DeviceInformation device(String name) {
        return service.getAccountQuota(key, "user").getDevices().stream().filter(device -> device.getDeviceName().equals(name)).findFirst().orElse(null);
    }

    @Test
    void quotaCountsTheAccountsBytesAndMachines() throws Exception {
        StandIn.upload(key, "laptop", "docs", "a.txt", "some backed up text".getBytes());
        // The expected size is read from the stored file, because a backup goes up
        // gzip-compressed, so it differs from the 19 bytes of the raw text.
        long storedBytes = SERVER.getStorage().getRoot().resolve("accounts").resolve(key).resolve("laptop/docs/a.txt").toFile().length();

        AccountQuota quota = service.getAccountQuota(key, "user");
        assertEquals(storedBytes, quota.getUsedQuota());
        // The default account quota is 20 GiB: 20 × 1024³ = 21,474,836,480 bytes.
        assertEquals(20L * 1024 * 1024 * 1024, quota.getAccountQuota());
        assertEquals(1, quota.getDevices().size());
        assertEquals("laptop", quota.getDevices().get(0).getDeviceName());
        assertEquals(storedBytes, quota.getDevices().get(0).getBackupSize());

        // An empty key gives null, not an exception.
        assertNull(service.getAccountQuota("", "user"));
    }

    @Test
    void machineQuotaAndLastBackupTime() {
        assertTrue(service.setAccountQuota(key, "user", "pid", "laptop", 1234L));
        assertEquals(1234L, SERVER.getStorage().machineQuota(key, "laptop"));

        assertTrue(service.setLastBackupTime(key, "user", "pid", "laptop"));
        // The timestamp only has to lie within a minute of now, which allows for clock and run
        // time.
        assertTrue(Math.abs(System.currentTimeMillis() - device("laptop").getLastBackupTimestamp()) < 60_000L);
    }

    @Test
    void settingsGoUpAndComeBack(@TempDir File folder) throws Exception {
        assertTrue(service.uploadSettingsContents(key, "user", "pid", "laptop", "plan.json", "{\"every\":\"day\"}"));
        assertEquals("{\"every\":\"day\"}", service.downloadSettingsContents(key, "user", "laptop", "plan.json"));

        File settings = new File(folder, "filters.bin");
        Files.write(settings.toPath(), new byte[] {0, 1, 2, (byte) 0xff});
        // Monitor(Integer.MAX_VALUE) never reaches its count, so it never cancels.
        assertTrue(service.uploadSettingsFile(key, "user", "pid", "laptop", "filters.bin", settings, new StandIn.Monitor(Integer.MAX_VALUE)));
        File downloaded = service.downloadSettingsFile(key, "user", "laptop", "filters.bin");
        assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xff}, Files.readAllBytes(downloaded.toPath()));
        // The downloaded copy is a file the caller owns, so the test deletes it.
        downloaded.delete();

        // The key makes the name unique, so no test can have uploaded it; a missing settings file
        // reads as null.
        String never = key + ".json";
        assertNull(service.downloadSettingsContents(key, "user", "laptop", never));
    }

    @Test
    void deletedWorkstationLeavesTheQuota() throws Exception {
        service.setLastBackupTime(key, "user", "pid", "old pc");
        assertTrue(service.deleteWorkstation(key, "user", "pid", "old pc"));
        assertNull(device("old pc"));
        assertFalse(service.deleteWorkstation(key, "user", "pid", "unknown pc"));
    }

    @Test
    void licenceChecksRefuse() throws Exception {
        assertFalse(service.checkAccountValid(key, "user", "pid", "1.0.0"));
        assertFalse(service.checkAccountNotSuspended(key));
    }

    @Test
    void updateReportIsRecordedCut() throws Exception {
        // The message of 300 characters and the details of 256 are each stored cut to 255
        // characters.
        service.reportStatus("user", key, "pid", "laptop", "1.0.0", "1.2.0", "m".repeat(300), "d".repeat(256));
        List<Map<String, String>> reports = SERVER.getStorage().reports(key);
        assertEquals(1, reports.size());
        assertEquals("m".repeat(255), reports.get(0).get("obg_error_message"));
        assertEquals("d".repeat(255), reports.get(0).get("obg_error_details"));
        assertEquals("1.2.0", reports.get(0).get("obg_version_after_update"));
    }

    @Test
    void remoteSettingsOrTheTrialDefaults() {
        RemoteBackupSettings settings = service.getRemoteBackupSettings();
        // 900000 ms is 15 minutes; 3600000 ms on the next lines is one hour.
        assertEquals(900000L, settings.getDelayInterval());
        assertEquals(List.of("pst", "ost", "tmp"), settings.getExcludedExtensions());
        assertEquals(3600000L, service.getRetryIntervalOnFailedUpdate());

        // The enum's URL is shared by every test in the JVM, so it is restored in finally even
        // when the assertion fails.
        String url = TransactionType.NO_PARAMETERS_STRING_URL.getUrl();
        try {
            TransactionType.NO_PARAMETERS_STRING_URL.setUrl(SERVER.baseUrl() + "/nothing-here");
            // When the settings URL does not answer, the client returns the TRIAL_LICENSE constant
            // itself.
            assertEquals(BackendProtocol.LicenseConstants.TRIAL_LICENSE, service.getRemoteBackupSettings());
        } finally {
            TransactionType.NO_PARAMETERS_STRING_URL.setUrl(url);
        }
    }

    @Test
    void backupAlertsFollowTheSetting() throws Exception {
        assertTrue(service.setBackupAlerts(key, "user", false));
        assertFalse(service.getBackupAlerts(key, "user"));
        assertTrue(service.setBackupAlerts(key, "user", true));
        assertTrue(service.getBackupAlerts(key, "user"));
        // An empty key makes this call throw, unlike getAccountQuota, which returns null.
        assertThrows(TransactionException.class, () -> service.getBackupAlerts("", "user"));
    }
}
