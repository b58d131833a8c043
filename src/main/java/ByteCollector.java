import java.io.ByteArrayOutputStream;

/**
 * An output stream that keeps what is written to it in memory.
 */
public class ByteCollector extends ByteArrayOutputStream {

    /**
     * @return a copy of the bytes written so far
     */
    public byte[] getBuffer() {
        // toByteArray copies on every call. Changing the result leaves the collector untouched,
        // and each call costs the full size.
        return toByteArray();
    }
}
