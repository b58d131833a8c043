import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Hashes the passwords that the client sends, and decodes the lines of the file layout answer.
 */
public final class PasswordHasher {

    private PasswordHasher() {
    }

    /**
     * @return the SHA-256 digest of the password as lower-case hex, sent in place of the password
     */
    public static String hash(String password) {
        try {
            // The digest is 32 bytes, so the result is always 64 lower-case hex characters. A null
            // password throws NullPointerException.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide SHA-256, so this is not expected to be reached.
            throw new IllegalStateException("SHA-256 is not available", ex);
        }
    }

    /**
     * @return a line of the obfilelayoutraw answer, which comes Base64-encoded, as UTF-8 text
     */
    public static String decode(String line) {
        // trim drops the line ending and surrounding spaces. Text that is not Base64 throws
        // IllegalArgumentException.
        return new String(Base64.getDecoder().decode(line.trim()), StandardCharsets.UTF_8);
    }
}
