import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * A server's certificates name no domain that the client trusts.
 */
public class UntrustedDomainException extends CertificateException {

    private static final long serialVersionUID = 1L;

    public UntrustedDomainException(X509Certificate[] certificates) {
        // Lists every DNS name found; certificates without any give "Untrusted domain: []".
        super("Untrusted domain: " + CertificateUtils.getDnsNames(certificates));
    }
}
