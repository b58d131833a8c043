import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;

/**
 * Pins how building the trust manager fails.
 */
class CertificateValidatingTrustManagerTest {

    /**
     * The certificates file is encrypted under a key written in the code, and no decoder is written
     * for it, so the trust manager cannot be built.
     */
    @Test
    void cannotBeBuiltWithoutTheCertificatesDecoder() {
        // The key store is never loaded. The constructor is expected to throw IOException first.
        IOException failure = assertThrows(IOException.class, () -> new CertificateValidatingTrustManager(KeyStore.getInstance(KeyStore.getDefaultType())));
        // Only the message's start is pinned, so the rest of the wording may change.
        assertTrue(failure.getMessage().startsWith("No decoder"));
    }
}
