/**
 * The service's gateways, each with its URL. The system property "backup.gateway.url" (for
 * example http://localhost:8080) replaces the scheme, host and port of every default URL.
 */
public enum TransactionType {
    REGULAR("/gateway.php"),
    REGISTRATION("/registration.php"),
    BROWSE_FILE_SYSTEM("/director.php"),
    RESET_PASSWORD("/resetpassword.php"),
    WEB_LOGIN("/weblogin.php"),
    UPDATES("/updates.php"),
    DIRECT_URL("/files/"),
    NO_PARAMETERS_URL("/settings/update.json"),
    NO_PARAMETERS_STRING_URL("/settings/backup.json");

    public static final String BASE_URL_PROPERTY = "backup.gateway.url";

    /**
     * Timeouts in milliseconds.
     */
    public static final int CHUNK_TIMEOUT = 5 * 60 * 1000;
    /**
     * CHUNK_TIMEOUT is 300000 ms (5 minutes) and FILE_TRANSFER_TIMEOUT is 600000 ms (10 minutes).
     */
    public static final int FILE_TRANSFER_TIMEOUT = 10 * 60 * 1000;

    /**
     * volatile, so a setUrl on one thread is seen by requests on other threads. The change holds
     * for the whole process.
     */
    private volatile String url;

    private TransactionType(String path) {
        // Read once, when the enum loads; setting the property later changes nothing. A trailing
        // slash in the property gives a double slash before the path.
        this.url = System.getProperty(BASE_URL_PROPERTY, "https://backup-gateway.example") + path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // Replaces the whole URL, path included, not only the base.
        this.url = url;
    }
}
