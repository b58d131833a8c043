import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Copies and reads streams and files.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    public static void copy(InputStream in, OutputStream out, int blockSize) throws IOException {
        // Passes no monitor, so no progress is reported.
        copy(in, out, blockSize, null, null);
    }

    /**
     * Copies in blocks of blockSize bytes and reports each block to the monitor, when there is one.
     */
    public static void copy(InputStream in, OutputStream out, int blockSize, ProgressMonitor monitor, ProgressType type) throws IOException {
        // blockSize must be positive: with an empty buffer, read returns 0, never -1, and the loop
        // never ends.
        byte[] buffer = new byte[blockSize];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            if (monitor != null) {
                // Reports the bytes actually read, which may be fewer than blockSize.
                monitor.transferred(read, type);
            }
        }
        // Neither stream is closed; the caller owns both.
        out.flush();
    }

    /**
     * @return the first characters of the file, read as UTF-8: count of them, or fewer when the file
     * is shorter
     */
    public static String readHead(File file, int count) throws TransactionException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            // A count of 0 returns an empty string, and a negative count throws
            // NegativeArraySizeException. The count is in UTF-16 chars, not bytes.
            char[] head = new char[count];
            int length = 0;
            int read;
            // read may return fewer chars than asked, so this loops until count chars are read or
            // the file ends.
            while (length < count && (read = reader.read(head, length, count - length)) != -1) {
                length += read;
            }
            return new String(head, 0, length);
        } catch (IOException ex) {
            throw new TransactionException("Could not read " + file, ex);
        }
    }
}
