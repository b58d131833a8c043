/*
 * Reads the whole reader into a string and encodes it as US-ASCII. The X.509 CertificateFactory
 * then parses every certificate in it, and they are returned in the order they appear.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * Reads the X.509 certificates of a PEM text.
 */
public class PemCertificateReader {

    private final Reader reader;

    public PemCertificateReader(Reader reader) {
        this.reader = reader;
    }

    public ArrayList<X509Certificate> readCertificates() throws IOException, CertificateException {
        StringWriter pem = new StringWriter();
        // The reader is read to its end but not closed; the caller keeps ownership.
        reader.transferTo(pem);
        ArrayList<X509Certificate> certificates = new ArrayList<>();
        // Accepts PEM blocks, and returns an empty list when the text holds no certificate.
        for (Certificate certificate : CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(pem.toString().getBytes(StandardCharsets.US_ASCII)))) {
            // An X.509 factory yields X509Certificate instances, so the cast holds.
            certificates.add((X509Certificate) certificate);
        }
        return certificates;
    }
}
