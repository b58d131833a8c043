/*
 * STAND-IN for the service's storage gateway (the REGULAR gateway of ../shared/gateway.md), part of
 * StandInServer. It keeps each account's files apart under its key, on disk:
 *   accounts/KEY/MACHINE/PATH/NAME   the machines' backed up files (the sync area is MACHINE iFolder, below root/)
 *   parts/KEY/MACHINE/PATH/...       the parts of files still being uploaded
 *   settings/KEY/MACHINE/NAME        the uploaded settings files
 * and the rest of an account (used bytes, quotas, backup times, locks, alerts, reports) in memory.
 * The account-valid and key-status checks are licence checks: they always refuse.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.fileupload.FileItem;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StandInStorage {

    private static final Logger LOGGER = LogManager.getLogger(StandInStorage.class);

    private static final DateTimeFormatter BACKUP_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.ofHours(-5));

    private static final String SYNC_ROOT = "iFolder/root";

    /**
     * What the stand-in holds of an account beside its files.
     */
    private static final class AccountState {
        long usedBytes;
        boolean backupAlerts = true;
        final Map<String, Long> machineQuotas = new ConcurrentHashMap<>();
        final Map<String, Long> lastBackupTimes = new ConcurrentHashMap<>();
        final Map<String, String> lockHolders = new ConcurrentHashMap<>();
        final List<Map<String, String>> reports = new ArrayList<>();
    }

    private final Path root;
    private final long accountQuotaUnits;
    private final Map<String, AccountState> accounts = new ConcurrentHashMap<>();

    public StandInStorage(Path root, long accountQuotaUnits) {
        this.root = root;
        this.accountQuotaUnits = accountQuotaUnits;
    }

    public Path getRoot() {
        return root;
    }

    /**
     * @return the folder of the account's machines
     */
    Path accountFolder(String key) {
        return root.resolve("accounts").resolve(key);
    }

    /**
     * @return the quota that obsetquota keeps for the machine, in bytes, or null
     */
    public Long machineQuota(String key, String machine) {
        return state(key).machineQuotas.get(machine);
    }

    /**
     * @return the reports that reportUpdateStatus recorded for the account
     */
    public List<Map<String, String>> reports(String key) {
        return state(key).reports;
    }

    private AccountState state(String key) {
        return accounts.computeIfAbsent(key, k -> new AccountState());
    }

    synchronized byte[] answer(Map<String, String> fields, Map<String, FileItem> files) throws IOException {
        String key = fields.getOrDefault("obg_key", "");
        String action = fields.getOrDefault("obg_transaction", "");
        if (key.isEmpty()) {
            return text("1000");
        }
        AccountState account = state(key);
        String pid = fields.getOrDefault("obg_pid", "");
        String machineName = fields.getOrDefault("obg_pcdescription", "");
        Path machine = accountFolder(key).resolve(machineName);
        switch (action) {
            case "login":
                return text("0");
            case "getkeystatus":
                return text("3");
            case "obsetusernotificationstatus":
                account.backupAlerts = "1".equals(fields.get("obg_status"));
                return text("1");
            case "obgetusernotificationstatus":
                return text(account.backupAlerts ? "1" : "0");
            case "obquota":
                return text(quota(key, account));
            case "obsetquota":
                Files.createDirectories(machine);
                account.machineQuotas.put(machineName, Long.parseLong(fields.get("obg_quota")));
                return text("1");
            case "obsetlbktime":
                Files.createDirectories(machine);
                account.lastBackupTimes.put(machineName, System.currentTimeMillis());
                return text("1");
            case "obdelworkstation":
                if (!Files.isDirectory(machine)) {
                    return text("0");
                }
                deleteTree(machine);
                account.machineQuotas.remove(machineName);
                account.lastBackupTimes.remove(machineName);
                return text("1");
            case "uploadsettings":
                FileItem settingsFile = files.get("obg_file");
                Path settings = root.resolve("settings").resolve(key).resolve(machineName).resolve(settingsFile.getName());
                Files.createDirectories(settings.getParent());
                Files.write(settings, settingsFile.get());
                return text("1");
            case "downloadsettings":
                Path stored = root.resolve("settings").resolve(key).resolve(machineName).resolve(fields.getOrDefault("obg_file", ""));
                return Files.isRegularFile(stored) ? Files.readAllBytes(stored) : text("0");
            case "obupload":
                return text(upload(key, account, machine, fields, files.get("obg_file")));
            case "obpartsuploaded":
                Path parts = partsFolder(key, fields, fields.get("obg_file"));
                return text(String.valueOf(Files.isDirectory(parts) ? list(parts).size() : 0));
            case "obgetfile":
                if (!Files.isDirectory(machine)) {
                    return text("1001");
                }
                Path file = machine.resolve(relative(fields.get("obg_path"))).resolve(fields.getOrDefault("obg_filename", ""));
                return Files.isRegularFile(file) ? Files.readAllBytes(file) : text("0");
            case "obmyaquirelock":
                return text(account.lockHolders.putIfAbsent(lockName(fields), pid) == null || pid.equals(account.lockHolders.get(lockName(fields))) ? "1" : "0");
            case "obmyreleaselock":
                account.lockHolders.remove(lockName(fields), pid);
                return text("1");
            case "obfilelayoutraw":
                return text(fileLayout(key, fields.getOrDefault("obg_workstation", "")));
            case "obdelfile":
                Path deleted = machine.resolve(relative(fields.get("obg_path"))).resolve(fields.getOrDefault("obg_filename", ""));
                if (!Files.deleteIfExists(deleted)) {
                    return text("0");
                }
                if ("1".equals(fields.get("obg_qsubstract"))) {
                    account.usedBytes -= Long.parseLong(fields.get("obg_filesize"));
                }
                return text("1");
            case "obmydeletefolder":
                Path syncFolder = accountFolder(key).resolve(SYNC_ROOT).resolve(relative(fields.get("obg_folderlist")));
                if (!Files.isDirectory(syncFolder)) {
                    return text("0");
                }
                deleteTree(syncFolder);
                return text("1");
            case "obrememptyfolderfrombackup":
                Path folder = machine.resolve(relative(fields.get("obg_path")));
                if (!Files.isDirectory(folder) || !list(folder).isEmpty()) {
                    return text("0");
                }
                Files.delete(folder);
                return text("1");
            case "reportUpdateStatus":
                account.reports.add(Map.copyOf(fields));
                LOGGER.info("Update report of " + machineName + ": " + fields);
                return text("1");
            default:
                return text("0");
        }
    }

    private static byte[] text(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A client's path, with / separators, as a path below a machine's folder.
     */
    private static String relative(String path) {
        return path == null ? "" : path.replaceFirst("^/+", "");
    }

    private static String lockName(Map<String, String> fields) {
        return fields.get("obg_locktype") + "\n" + fields.get("obg_filepath");
    }

    private String quota(String key, AccountState account) throws IOException {
        StringBuilder answer = new StringBuilder("1\r\n").append(account.usedBytes).append("\r\n").append(accountQuotaUnits).append("\r\n");
        Path machines = accountFolder(key);
        if (Files.isDirectory(machines)) {
            for (Path machine : list(machines)) {
                String name = machine.getFileName().toString();
                long storedBytes;
                try (Stream<Path> tree = Files.walk(machine)) {
                    storedBytes = tree.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
                }
                long lastBackup = account.lastBackupTimes.getOrDefault(name, Files.getLastModifiedTime(machine).toMillis());
                answer.append(name).append("\r\n").append(storedBytes).append("\r\n")
                        .append(BACKUP_TIME_FORMAT.format(Instant.ofEpochMilli(lastBackup))).append("\r\n");
            }
        }
        return answer.toString();
    }

    private Path partsFolder(String key, Map<String, String> fields, String fileName) {
        return root.resolve("parts").resolve(key).resolve(fields.getOrDefault("obg_pcdescription", "")).resolve(relative(fields.get("obg_path")))
                .resolve(fileName + "." + fields.get("obg_lastmodified") + "." + fields.get("obg_filesize"));
    }

    /**
     * Keeps a part; once all parts are in, joins them into the machine's file.
     */
    private String upload(String key, AccountState account, Path machine, Map<String, String> fields, FileItem part) throws IOException {
        Long quota = account.machineQuotas.get(fields.get("obg_pcdescription"));
        if (quota != null && account.usedBytes + Long.parseLong(fields.get("obg_filesize")) > quota) {
            return "1020";
        }
        String fileName = fields.get("obg_filename");
        int partCount = Integer.parseInt(fields.get("obg_partcount"));
        Path parts = partsFolder(key, fields, fileName);
        Files.createDirectories(parts);
        Files.write(parts.resolve(partCount == 0 ? "1" : fields.get("obg_partno")), part.get());
        if (list(parts).size() < Math.max(partCount, 1)) {
            return "1";
        }
        Path target = machine.resolve(relative(fields.get("obg_path"))).resolve(fileName);
        Files.createDirectories(target.getParent());
        try (OutputStream out = Files.newOutputStream(target)) {
            for (int partNumber = 1; partNumber <= Math.max(partCount, 1); partNumber++) {
                try (InputStream in = Files.newInputStream(parts.resolve(String.valueOf(partNumber)))) {
                    in.transferTo(out);
                }
            }
        }
        deleteTree(parts);
        account.usedBytes += Files.size(target);
        return "1";
    }

    /**
     * One Base64 line per stored file of the machine, each the file's path from KEY/MACHINE/ on.
     */
    private String fileLayout(String key, String machineName) throws IOException {
        Path machine = accountFolder(key).resolve(machineName);
        if (!Files.isDirectory(machine)) {
            return "";
        }
        try (Stream<Path> tree = Files.walk(machine)) {
            return tree.filter(Files::isRegularFile)
                    .map(file -> key + "/" + machineName + "/" + separators(machine.relativize(file)))
                    .map(path -> Base64.getEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8)))
                    .collect(Collectors.joining("\n"));
        }
    }

    static String separators(Path path) {
        return path.toString().replace('\\', '/');
    }

    static List<Path> list(Path folder) throws IOException {
        try (Stream<Path> entries = Files.list(folder)) {
            return entries.sorted().collect(Collectors.toList());
        }
    }

    private static void deleteTree(Path folder) throws IOException {
        try (Stream<Path> tree = Files.walk(folder)) {
            for (Path path : tree.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(path);
            }
        }
    }
}
