import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads names out of certificates.
 */
public final class CertificateUtils {

    private static final Logger LOGGER = LogManager.getLogger(CertificateUtils.class);

    /**
     * The type number of a DNS name among a certificate's subject alternative names.
     */
    private static final int DNS_NAME = 2;

    private CertificateUtils() {
    }

    /**
     * @return the DNS names among the subject alternative names of the certificates
     */
    public static List<String> getDnsNames(X509Certificate[] certificates) {
        List<String> dnsNames = new ArrayList<>();
        // An empty array yields an empty list. A name found in several certificates appears once
        // for each of them.
        for (X509Certificate certificate : certificates) {
            try {
                Collection<List<?>> alternativeNames = certificate.getSubjectAlternativeNames();
                // The JDK returns null when a certificate has no subject alternative name
                // extension.
                if (alternativeNames == null) {
                    continue;
                }
                for (List<?> alternativeName : alternativeNames) {
                    // Each entry is a two-item list: an Integer type, then the value, which for
                    // DNS names is a String.
                    if (Integer.valueOf(DNS_NAME).equals(alternativeName.get(0))) {
                        dnsNames.add((String) alternativeName.get(1));
                    }
                }
            } catch (CertificateParsingException ex) {
                // An unreadable certificate is logged and skipped, so the others still add their
                // names.
                LOGGER.warn("Could not read the alternative names of " + certificate.getSubjectX500Principal(), ex);
            }
        }
        return dnsNames;
    }
}
