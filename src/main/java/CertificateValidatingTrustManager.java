/*
 * Builds an X509 trust manager whose trust anchors are the certificates from an encrypted PEM file
 * loaded into the given keystore. Server chains must have every certificate inside its validity
 * period and at least one DNS name matching the domain pattern before the standard checks run.
 * Client checks and the accepted issuers go straight to that standard manager.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificateValidatingTrustManager implements X509TrustManager {

    public static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";

    /**
     * find() looks for the text anywhere in a name, so "api.appvendor.example" matches, while
     * "appvendor.example" with no leading dot does not.
     */
    private static final Pattern DOMAIN_PATTERN = Pattern.compile("\\.appvendor\\.example");

    /*Default Trustmanager found in the keystore*/
    private X509TrustManager trustManager = null;

    private static final Logger LOGGER = LogManager.getLogger(CertificateValidatingTrustManager.class);

    public CertificateValidatingTrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException {
        // Loading with a null stream creates an empty keystore. setCertificateEntry below throws
        // KeyStoreException on a keystore that was never loaded.
        keystore.load(null, KEYSTORE_PASSWORD.toCharArray());
        File encryptedPemFile = AppConfig.instance.paths.certificatesFile;

        PasswordEncryptor encryptor = new PasswordEncryptor(KEYSTORE_PASSWORD);
        ByteCollector byteCollector = new ByteCollector();
        // The encrypted certificate file is decrypted fully into memory before the PEM reader sees
        // it.
        encryptor.decryptTo(encryptedPemFile, byteCollector, new DownloadListener());
        PemCertificateReader pemReader = new PemCertificateReader(new InputStreamReader(new ByteArrayStream(byteCollector.getBuffer())));
        ArrayList<X509Certificate> out = pemReader.readCertificates();

        for (X509Certificate fileCertificate : out) {
            // The alias is the subject DN string. A later certificate with the same subject
            // overwrites the earlier entry, so only one certificate per subject is kept.
            keystore.setCertificateEntry(fileCertificate.getSubjectX500Principal().toString(), fileCertificate);
        }

        // initialize a new TMF with the ts we just loaded
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Because the keystore started empty, the factory's trust anchors are only the
        // certificates read from the file.
        factory.init(keystore);

        // acquire X509 trust manager from factory
        TrustManager trustmanagers[] = factory.getTrustManagers();
        if (trustmanagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // Only the first manager is used, and it is cast to X509TrustManager; a different kind in
        // that slot would raise ClassCastException.
        trustManager = (X509TrustManager) trustmanagers[0];
    }

    /**
     * @see
     * javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],
     * java.lang.String)
     */
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        // Delegate checking to default trust manager
        trustManager.checkClientTrusted(certificates, authType);
    }

    /**
     * @see
     * javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
     * java.lang.String)
     */
    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
        // Each certificate is checked against the current time first, so an expired or
        // not-yet-valid certificate fails before any domain or chain check.
        for (X509Certificate cert : certificates) {
            cert.checkValidity();
        }
        // One matching DNS name anywhere in the chain is enough. An empty list of names means no
        // match, so the exception is thrown.
        if (!CertificateUtils.getDnsNames(certificates).stream().anyMatch(dnsDomain -> (DOMAIN_PATTERN.matcher(dnsDomain).find()))) {
            throw new UntrustedDomainException(certificates);
        }
        // We're dealing with a certificate for the expected domain, delegate checking to default trust manager
        trustManager.checkServerTrusted(certificates, authType);
    }

    /**
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns whatever issuers the delegate reports, which come from the certificates loaded
        // in the constructor.
        return trustManager.getAcceptedIssuers();
    }
}
