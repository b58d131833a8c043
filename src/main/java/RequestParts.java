/*
 * Static helpers that each build one multipart part. As a side effect, each stores the same key in
 * the caller's parameter map, which BaseRequest later turns into GET query strings and
 * TransactionMessage prints. A null value is replaced by an empty string before it goes into
 * either the part or the map. File parts record only the file name in the map, never the content.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * A collection of methods for making parts suitable for requests
 *
 */
public final class RequestParts {

    /**
     * Private constructor, so the class cannot be instantiated from outside.
     */
    private RequestParts() {
    }

    public static Part createPart(
            BackendProtocol.RequestParameter key,
            String value,
            Map<String, String> parameters) {
        final String paramKey = key.getBackendValue();
        final String paramValue = value == null ? "" : value;
        parameters.put(paramKey, paramValue);
        return new StringPart(
                paramKey,
                paramValue,
                BackendProtocol.CHARSET_NAME);
    }

    /**
     * Takes a raw string key for names not covered by RequestParameter. The key itself is not
     * null-checked.
     */
    public static Part createPart(
            String key,
            String value,
            Map<String, String> parameters) {
        final String paramValue = value == null ? "" : value;
        parameters.put(key, paramValue);
        return new StringPart(
                key,
                paramValue,
                BackendProtocol.CHARSET_NAME);
    }

    /**
     * Sends the action's backend string as the value. value must not be null, because
     * getBackendValue is called on it.
     */
    public static Part createPart(
            BackendProtocol.RequestParameter key,
            BackendProtocol.ApiAction value,
            Map<String, String> parameters) {
        final String paramKey = key.getBackendValue();
        final String paramValue = value.getBackendValue() == null ? "" : value.getBackendValue();
        parameters.put(paramKey, paramValue);
        return new StringPart(
                paramKey,
                paramValue,
                BackendProtocol.CHARSET_NAME);
    }

    /**
     * In-memory file: the contents are encoded as UTF-8 bytes and uploaded under the given file
     * name, while the map records only the name. For example, name "a.txt" with contents "hi"
     * uploads 2 bytes and maps the key to "a.txt".
     */
    public static Part createPart(
            BackendProtocol.RequestParameter key,
            String fileName,
            String fileContents,
            Map<String, String> parameters)
            throws UnsupportedEncodingException {
        final String paramKey = key.getBackendValue();
        final String fileNameValue = fileName == null ? "" : fileName;
        final String fileContentsValue = fileContents == null ? "" : fileContents;
        parameters.put(paramKey, fileNameValue);
        return new FilePart(
                paramKey,
                new ByteArrayPartSource(
                        fileNameValue,
                        fileContentsValue.getBytes(BackendProtocol.CHARSET_NAME)));
    }

    /**
     * The fileName argument is not passed to MonitoredFilePart; it only goes into the map. The
     * upload reports progress to the monitor while it is sent.
     */
    public static Part createPart(
            BackendProtocol.RequestParameter key,
            String fileName,
            File fileContents,
            ProgressMonitor monitor,
            Map<String, String> parameters)
            throws FileNotFoundException {
        final String paramKey = key.getBackendValue();
        final String fileNameValue = fileName == null ? "" : fileName;
        parameters.put(paramKey, fileNameValue);
        return new MonitoredFilePart(
                paramKey,
                fileContents,
                monitor);
    }

    /**
     * Behaves the same as the File overload of createPart above, under a distinct method name.
     */
    public static Part createMonitoredFilePart(
            BackendProtocol.RequestParameter key,
            String fileName,
            File fileContents,
            ProgressMonitor monitor,
            Map<String, String> parameters)
            throws FileNotFoundException {
        final String paramKey = key.getBackendValue();
        final String fileNameValue = fileName == null ? "" : fileName;
        parameters.put(paramKey, fileNameValue);
        return new MonitoredFilePart(paramKey, fileContents, monitor);
    }

}
