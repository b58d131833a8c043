import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Starts one stand-in for the service's servers (stubs/) on free ports for all tests, points the
 * library's gateways at it, and holds what the tests hand in as the library's caller.
 */
final class StandIn {

    /**
     * Started once, when the class loads, and shared by every test class.
     */
    static final StandInServer SERVER = start();

    private StandIn() {
    }

    private static StandInServer start() {
        try {
            // Port 0 lets the system pick free ports.
            StandInServer server = StandInServer.start(new File("stubs/standin.properties"), Map.of("http.port", "0", "browser.port", "0"));
            for (TransactionType type : TransactionType.values()) {
                // Keeps each transaction's path and swaps the scheme, host and port for the
                // server's. A url that won't parse throws MalformedURLException, which is wrapped
                // below.
                type.setUrl(server.baseUrl() + new URL(type.getUrl()).getPath());
            }
            return server;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * @return a new account key, so that each test has an account of its own
     */
    static String newKey() {
        return "key-" + UUID.randomUUID();
    }

    /**
     * @return the content, gzip-compressed as a backup is, cut into count chunk files
     */
    static List<File> chunks(byte[] content, int count) throws IOException {
        File compressed = File.createTempFile("backup", ".gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(compressed.toPath()))) {
            out.write(content);
        }
        byte[] bytes = Files.readAllBytes(compressed.toPath());
        compressed.delete();
        List<File> chunks = new ArrayList<>();
        // Ceiling division, so the last chunk takes the remainder. For example, 1000 bytes in 3
        // chunks gives 334, 334 and 332.
        int chunkSize = (bytes.length + count - 1) / count;
        for (int i = 0; i < count; i++) {
            File chunk = File.createTempFile("chunk" + i, ".part");
            Files.write(chunk.toPath(), Arrays.copyOfRange(bytes, i * chunkSize, Math.min(bytes.length, (i + 1) * chunkSize)));
            chunks.add(chunk);
        }
        return chunks;
    }

    /**
     * Uploads the content as one chunk; its size is the content's.
     */
    static void upload(String key, String machine, String path, String name, byte[] content) throws Exception {
        // The size sent is the plain content's, not the compressed chunk's.
        new FileTransferManager().uploadChunks(key, "user", "pid", machine, path, name, "1", String.valueOf(content.length), chunks(content, 1), new Monitor(Integer.MAX_VALUE));
    }

    /**
     * The caller's decryptor: restores a gzip-compressed backup in place.
     */
    static final FileDecryptor GUNZIP = file -> {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            // Anything that doesn't start with the gzip header 1f 8b is left untouched and
            // reported as not restored.
            if (in.read() != 0x1f || in.read() != 0x8b) {
                return false;
            }
        } catch (IOException ex) {
            return false;
        }
        try (InputStream in = new GZIPInputStream(Files.newInputStream(file.toPath()))) {
            byte[] restored = in.readAllBytes();
            // Overwrites the downloaded file with the restored bytes.
            Files.write(file.toPath(), restored);
            return true;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    };

    /**
     * The caller's monitor: cancels once it has seen the given number of blocks.
     */
    static final class Monitor implements ProgressMonitor {
        private final int cancelAfter;
        int blocks;

        Monitor(int cancelAfter) {
            this.cancelAfter = cancelAfter;
        }

        @Override
        public boolean isCancelled() {
            // With Integer.MAX_VALUE as the limit, the monitor never cancels in these tests.
            return blocks >= cancelAfter;
        }

        @Override
        public void transferred(long bytes, ProgressType type) {
            // Counts calls, not bytes.
            blocks++;
        }
    }
}
