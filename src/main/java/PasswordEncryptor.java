import java.io.File;
import java.io.IOException;

/**
 * Opens files that the client keeps encrypted under a password.
 *
 * The certificates file is encrypted under a key that is written in the code, which hides that
 * resource from a reader. By the owner's rule this library holds no decoder for it, so decryptTo
 * always fails, and the CertificateValidatingTrustManager cannot be built.
 */
public class PasswordEncryptor {

    public PasswordEncryptor(String password) {
    }

    /**
     * Callers must handle the IOException; the target gets no bytes before it is thrown.
     */
    public void decryptTo(File encryptedFile, ByteCollector target, DownloadListener listener) throws IOException {
        throw new IOException("No decoder is written for the encrypted file " + encryptedFile);
    }
}
