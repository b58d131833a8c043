/*
 * Downloads the updater from a caller-given URL into a new temporary file and returns that file.
 * The constructor hands the URL to the shared DIRECT_URL constant, and buildParts adds no
 * parameters. downloadToTempFile checks for cancellation, creates the temporary file, sends a GET
 * and streams the body into it.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdaterDownloadTransaction extends BaseRequest {

    private static final Logger LOGGER = LogManager.getLogger(UpdaterDownloadTransaction.class);

    private final ProgressMonitor monitor;

    public UpdaterDownloadTransaction(final String updaterUrl, final ProgressMonitor monitor) {
        super(TransactionType.DIRECT_URL, 0);
        TransactionType.DIRECT_URL.setUrl(updaterUrl);
        this.monitor = monitor;
    }

    @Override
    protected Part[] buildParts() {
        getParameters().clear();
        Part[] parts = new Part[]{};
        LOGGER.trace(new TransactionMessage(this));
        return parts;
    }

    /**
     * The temporary file "Updater…download" is created in the configured temporary directory
     * before any network call and is handed to the caller. getMethod starts as null, so the
     * finally block only releases a connection that sendForGet actually returned.
     */
    public File downloadToTempFile() throws TransactionException {
        if (monitor.isCancelled()) throw new TransactionException("Download Cancelled", null);
        final File destination;
        try {
            destination = File.createTempFile("Updater", ".download", AppConfig.instance.paths.temporaryDirectory);
        } catch (IOException ex) {
            throw new TransactionException("Download failed", ex);
        }
        GetMethod getMethod = null;
        try (FileOutputStream temporaryFileStream = new FileOutputStream(destination)) {
            getMethod = super.sendForGet();
            // No progress type is passed here, unlike the file download, which passes DOWNLOAD.
            StreamUtils.copy(getMethod.getResponseBodyAsStream(), temporaryFileStream, 10240, monitor, null);
        } catch (IOException ex) {
            throw new TransactionException("Download failed", ex);
        } finally {
            if (getMethod != null) getMethod.releaseConnection();
        }
        return destination;
    }

}
