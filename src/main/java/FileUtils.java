/*
 * Holds platform facts read once from system properties when each nested class loads. Also gives
 * helpers for the home directory and for temporary files.
 */
import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Facts about the running platform, and file helpers.
 */
public final class FileUtils {

    private static final Logger LOGGER = LogManager.getLogger(FileUtils.class);

    private FileUtils() {
    }

    public static final class Platform {

        public static final boolean IS_WINDOWS = OsInfo.NAME.startsWith("Windows");

        private Platform() {
        }
    }

    public static final class OsInfo {

        public static final String NAME = System.getProperty("os.name", "");

        /**
         * When the JVM does not set sun.arch.data.model, the property is null and this is false.
         */
        public static final boolean IS_32_BIT = "32".equals(System.getProperty("sun.arch.data.model"));

        private OsInfo() {
        }
    }

    public static File getHomeDirectory() {
        return new File(System.getProperty("user.home"));
    }

    /**
     * Deletes a temporary file now, or else when the program ends.
     */
    public static void deleteTemporaryFile(File file) {
        // A missing file is skipped without a warning; deleteOnExit is used only when delete
        // fails.
        if (file.exists() && !file.delete()) {
            LOGGER.warn("Could not delete temporary file " + file + ", deleting it on exit");
            // The deferred delete happens only if the JVM exits normally.
            file.deleteOnExit();
        }
    }
}
