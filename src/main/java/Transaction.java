import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * A request to one of the service's gateways. It extends BackendProtocol so that its
 * implementations reach the protocol's names directly.
 */
public interface Transaction extends BackendProtocol {

    long getId();

    /**
     * The TransactionType whose URL the request goes to.
     */
    TransactionType getGateway();

    /**
     * Sends the request as a multipart POST and returns the whole answer.
     */
    String sendForString() throws TransactionException;

    /**
     * Sends the request as a multipart POST; the caller reads the answer and releases the
     * connection.
     */
    PostMethod sendForPost() throws TransactionException;

    /**
     * Sends the parameters as a GET query; the caller reads the answer and releases the
     * connection.
     */
    GetMethod sendForGet() throws TransactionException;

    /**
     * Sends the parameters as a GET query and returns the whole answer.
     */
    String getString() throws TransactionException;
}
