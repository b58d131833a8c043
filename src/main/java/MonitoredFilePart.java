import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;

/**
 * File part that reports the progress of sending its data to a monitor.
 */
public class MonitoredFilePart extends FilePart {

    /**
     * Receives upload progress as the file body is streamed.
     */
    private final ProgressMonitor monitor;

    public MonitoredFilePart(String name, File file, ProgressMonitor monitor)
            throws FileNotFoundException {
        // Content type is fixed at binary/octet-stream whatever the file holds; the charset only
        // applies to the part headers.
        super(name, file, "binary/octet-stream", BackendProtocol.CHARSET_NAME);
        this.monitor = monitor;
    }

    /**
     * Overridden so the body is copied through StreamUtils, which reports each 10 KB block to the
     * monitor as UPLOAD progress.
     */
    @Override
    protected void sendData(OutputStream out) throws IOException {
        if (lengthOfData() == 0) {
            // this file contains no data, so there is nothing to send.
            return;
        }
        // try-with-resources closes the source stream even when the copy fails partway through.
        try (InputStream instream = getSource().createInputStream()) {
            StreamUtils.copy(instream, out, 10 * 1024, monitor, ProgressType.UPLOAD);
        }
    }
}
