import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The client's configuration: where it keeps its files.
 */
public final class AppConfig {

    private static final Logger LOGGER = LogManager.getLogger(AppConfig.class);

    /**
     * Built eagerly when the class loads; it is the one instance for the process.
     */
    public static final AppConfig instance = new AppConfig();

    public final Locations paths = new Locations();

    private AppConfig() {
    }

    public static final class Locations {

        /**
         * Read from java.io.tmpdir once, when Locations is built.
         */
        public final File temporaryDirectory = new File(System.getProperty("java.io.tmpdir"));

        /**
         * The encrypted file of the certificates that the client trusts.
         */
        public final File certificatesFile = new File(FileUtils.getHomeDirectory(), ".backup-client" + File.separator + "certificates.pem.enc");

        private Locations() {
        }
    }

    /**
     * Called when the backup service refuses an upload as busy.
     */
    public static void notifyServerBusy() {
        // Only logs; the refused upload is not retried here.
        LOGGER.warn("The backup service is busy");
    }
}
