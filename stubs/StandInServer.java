/*
 * STAND-IN for the backup service's servers, which cannot be had here. It is not part of the
 * library: it speaks the servers' side of the protocol that ../shared/gateway.md writes out, on
 * one HTTP port of this machine for every gateway, and a TCP port for the file-system browser
 * (StandInFileSystemBrowser). It never calls the library's classes.
 *
 * - REGISTRATION, the licence server: every action is refused, in the form the client parses.
 * - BROWSE_FILE_SYSTEM, the director: names this stand-in's own gateway and browser.
 * - RESET_PASSWORD, WEB_LOGIN: plain sign-in stand-ins.
 * - REGULAR, the storage gateway: StandInStorage.
 * - UPDATES and DIRECT_URL: publishes the updater files that its settings name.
 * - NO_PARAMETERS_URL, NO_PARAMETERS_STRING_URL: remote settings from its settings file.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=StandInServer [-Dexec.args=SETTINGS_FILE]
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

    private static final Logger LOGGER = LogManager.getLogger(StandInServer.class);

    /**
     * The licence server's refusal: not allowed, not registered, a non-zero error.
     */
    private static final String LICENCE_REFUSAL = "{\"allow\":0,\"info\":{\"register_status\":0},\"error_msg\":1}";

    private final Properties settings;
    private final Path settingsFolder;
    private final HttpServer httpServer;
    private final StandInStorage storage;
    private final StandInFileSystemBrowser browser;

    private StandInServer(Properties settings, Path settingsFolder) throws IOException {
        this.settings = settings;
        this.settingsFolder = settingsFolder;
        String folder = settings.getProperty("storage.folder", "");
        Path storageFolder = folder.isEmpty() ? Files.createTempDirectory("stand-in-storage") : settingsFolder.resolve(folder);
        this.storage = new StandInStorage(storageFolder, Long.parseLong(settings.getProperty("account.quota.units")));
        this.browser = new StandInFileSystemBrowser(storage, settings.getProperty("host"), Integer.parseInt(settings.getProperty("browser.port")));
        this.httpServer = HttpServer.create(new InetSocketAddress(settings.getProperty("host"), Integer.parseInt(settings.getProperty("http.port"))), 0);
        httpServer.createContext("/", this::handle);
        httpServer.setExecutor(Executors.newFixedThreadPool(4));
    }

    /**
     * Starts the stand-in with the settings of the given file; ports of 0 take free ones.
     */
    public static StandInServer start(File settingsFile, Map<String, String> overrides) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(settingsFile.toPath(), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        settings.putAll(overrides);
        StandInServer server = new StandInServer(settings, settingsFile.getAbsoluteFile().getParentFile().toPath());
        server.browser.start();
        server.httpServer.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(new File(args.length > 0 ? args[0] : "stubs/standin.properties"), Map.of());
        System.out.println("Stand-in gateway at " + server.baseUrl() + ", file-system browser at " + server.settings.getProperty("host") + ":"
                + server.browserPort() + ", storage in " + server.storage.getRoot());
    }

    public String baseUrl() {
        return "http://" + settings.getProperty("host") + ":" + httpServer.getAddress().getPort();
    }

    public int browserPort() {
        return browser.getPort();
    }

    public StandInStorage getStorage() {
        return storage;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            Map<String, String> fields = new HashMap<>();
            Map<String, FileItem> files = new HashMap<>();
            readRequest(exchange, fields, files);
            String path = exchange.getRequestURI().getPath();
            answer = answer(path, fields, files);
            if (answer == null) {
                status = 404;
                answer = ("Nothing at " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException | FileUploadException | RuntimeException ex) {
            LOGGER.error("Could not answer " + exchange.getRequestURI(), ex);
            status = 500;
            answer = String.valueOf(ex).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(answer);
        }
    }

    private byte[] answer(String path, Map<String, String> fields, Map<String, FileItem> files) throws IOException {
        switch (path) {
            case "/gateway.php":
                return storage.answer(fields, files);
            case "/registration.php":
                return text(registration(fields));
            case "/director.php":
                return text(fields.getOrDefault("skey", "").isEmpty() ? "1100"
                        : baseUrl() + "/gateway.php\t" + settings.getProperty("host") + ":" + browserPort());
            case "/resetpassword.php":
                return text(fields.getOrDefault("obg_email", "").matches("[^@\\s]+@[^@\\s]+") ? "1" : "1002");
            case "/weblogin.php":
                return text(fields.getOrDefault("obg_key", "").isEmpty() || fields.getOrDefault("obg_username", "").isEmpty() ? "0" : "1");
            case "/updates.php":
                return text(updateQuery(fields).toString());
            case "/settings/update.json":
                return text(new JSONObject().put("failedUpdateDelayInterval", Long.parseLong(settings.getProperty("failed.update.delay.interval"))).toString());
            case "/settings/backup.json":
                return text(new JSONObject().put("delayInterval", Long.parseLong(settings.getProperty("backup.delay.interval")))
                        .put("excludedExtensions", new JSONArray(Arrays.asList(settings.getProperty("backup.excluded.extensions").split(",")))).toString());
            default:
                return path.startsWith("/files/") ? publishedFile(path.substring("/files/".length())) : null;
        }
    }

    private static byte[] text(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The licence server holds no activation code, licence or account: it refuses every action.
     */
    private static String registration(Map<String, String> fields) {
        String action = fields.containsKey("obg_transaction") ? fields.get("obg_transaction") : fields.getOrDefault("transaction", "");
        LOGGER.info("Licence server refuses " + action);
        switch (action) {
            case "authenticate":
                return "{\"response\":0}";
            case "checkRegistrationType":
            case "registerMobileAccount":
                return fields.containsKey("obg_transaction") ? "0" : LICENCE_REFUSAL;
            default:
                return LICENCE_REFUSAL;
        }
    }

    private JSONObject updateQuery(Map<String, String> fields) throws IOException {
        String product = fields.getOrDefault("product", "");
        if (!Arrays.asList(settings.getProperty("updates.products").split(",")).contains(product)) {
            return new JSONObject().put("status", -1)
                    .put("error", new JSONObject().put("code", 404).put("message", "Product " + product + " is not published"));
        }
        String version = settings.getProperty("updates." + product + ".version");
        if (compareVersions(fields.getOrDefault("currentVersion", ""), version) >= 0) {
            return new JSONObject().put("status", 0).put("check_interval", settings.getProperty("updates.check.interval"));
        }
        String updater = settings.getProperty("updates." + product + ".file");
        byte[] updaterBytes = Files.readAllBytes(settingsFolder.resolve(updater));
        CRC32 crc = new CRC32();
        crc.update(updaterBytes);
        return new JSONObject().put("status", 1)
                .put("description_url", new JSONArray().put(baseUrl() + "/files/" + settings.getProperty("updates." + product + ".notes")))
                .put("url", new JSONArray().put(baseUrl() + "/files/" + updater))
                .put("crc", Long.toHexString(crc.getValue()))
                .put("size", updaterBytes.length)
                .put("update", new JSONObject().put("latest_version", version));
    }

    /**
     * Compares dotted versions part by part, as numbers where both parts are numbers.
     */
    private static int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            String a = i < firstParts.length ? firstParts[i] : "0";
            String b = i < secondParts.length ? secondParts[i] : "0";
            int order = a.matches("\\d+") && b.matches("\\d+") ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    /**
     * Serves only the updater and release-notes files that the settings publish.
     */
    private byte[] publishedFile(String name) throws IOException {
        for (String product : settings.getProperty("updates.products").split(",")) {
            if (name.equals(settings.getProperty("updates." + product + ".file")) || name.equals(settings.getProperty("updates." + product + ".notes"))) {
                return Files.readAllBytes(settingsFolder.resolve(name));
            }
        }
        return null;
    }

    /**
     * Reads the query string and, for a multipart POST, its fields and file parts.
     */
    private static void readRequest(HttpExchange exchange, Map<String, String> fields, Map<String, FileItem> files) throws IOException, FileUploadException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyAndValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyAndValue[0], StandardCharsets.UTF_8),
                        keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || contentType == null || !contentType.startsWith("multipart/")) {
            return;
        }
        String length = exchange.getRequestHeaders().getFirst("Content-Length");
        Map<String, List<FileItem>> items = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new UploadContext() {
            @Override
            public String getCharacterEncoding() {
                return StandardCharsets.UTF_8.name();
            }

            @Override
            public String getContentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return length == null ? -1 : Long.parseLong(length);
            }

            @Override
            @Deprecated
            public int getContentLength() {
                return (int) contentLength();
            }

            @Override
            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        });
        for (List<FileItem> itemsOfName : items.values()) {
            FileItem item = itemsOfName.get(0);
            if (item.isFormField()) {
                fields.put(item.getFieldName(), item.getString(StandardCharsets.UTF_8.name()));
            } else {
                files.put(item.getFieldName(), item);
                fields.put(item.getFieldName(), item.getName());
            }
        }
    }
}
