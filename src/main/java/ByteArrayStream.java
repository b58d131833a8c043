/*
 * Reads a byte array one byte at a time as an InputStream.
 */
import java.io.IOException;
import java.io.InputStream;

public class ByteArrayStream extends InputStream {

    private byte[] buffer;
    private int position = 0;

    public ByteArrayStream(byte[] buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() throws IOException {
        if (position >= buffer.length) {
            return -1;
        }
        // Masking with 0xFF maps a stored byte of -1 to 255, so -1 is returned only at end of
        // data.
        return buffer[position++] & 0xFF;
    }

    
}
