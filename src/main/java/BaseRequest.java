/*
 * Base for gateway transactions sent over HTTP with Commons HttpClient 3. A subclass implements
 * buildParts, which returns the multipart parts and also fills the parameters map through
 * RequestParts. The send methods then either POST those parts as a multipart body, or rebuild the
 * map into a URL query string and issue a GET. Every call creates a fresh HttpClient with the
 * request's timeout and sends a "Connection: close" header. A 4xx or 5xx status is raised as an
 * IOException and rethrown as TransactionException. Each instance takes a sequence id from a
 * static counter, which TransactionMessage prints.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * Common class for requesting the gateway over HTTP.
 *
 */
public abstract class BaseRequest implements Transaction {

    /**
     * Read and incremented in the constructor to give each request its id. The first request gets
     * 0.
     */
    private static volatile long nextRequestId = 0L;

    private final TransactionType gateway;

    /**
     * Filled only as a side effect of buildParts through the RequestParts helpers, so it stays
     * empty until a send method has run. TransactionMessage reads it for logging.
     */
    private final Map<String, String> parameters = new HashMap<>();

    /**
     * Milliseconds, as HttpClient expects. Zero or a negative value leaves the library defaults in
     * place.
     */
    private final int timeout;

    private final long id;

    public BaseRequest(TransactionType gateway, int timeout) {
        this.gateway = gateway;
        this.timeout = timeout;
        this.id = nextRequestId++;
    }

    /**
     * Must build every part and record each key and value in getParameters() through the
     * RequestParts helpers. The GET paths use only the map and discard the returned parts.
     */
    protected abstract Part[] buildParts() throws IOException;

    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String sendForString() throws TransactionException {
        PostMethod method = new PostMethod(gateway.getUrl());

        try {
            Part[] parts = buildParts();

            MultipartRequestEntity req = new MultipartRequestEntity(parts, method.getParams());
            method.setRequestEntity(req);

            executeMethod(method);

            // The body is read before the finally block releases the connection, so the returned
            // string stays usable afterwards.
            return method.getResponseBodyAsString();
        } catch (IOException ex) {
            throw new TransactionException("Exception while requesting string", ex);
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * The executed method is returned with its connection still open, so its response can still be
     * read. Releasing that connection is left to the caller, since nothing here does it.
     */
    @Override
    public PostMethod sendForPost() throws TransactionException {
        PostMethod method = new PostMethod(gateway.getUrl());

        try {
            Part[] parts = buildParts();
            MultipartRequestEntity req = new MultipartRequestEntity(parts, method.getParams());
            method.setRequestEntity(req);

            executeMethod(method);

            return method;
        } catch (IOException ex) {
            throw new TransactionException("Exception which requesting string", ex);
        }
    }

    /**
     * Only the map reaches the URL, so a file part's content is not sent on this path. For file
     * parts, only the file name stored in the map becomes a query value.
     */
    @Override
    public GetMethod sendForGet() throws TransactionException {
        try {
            // fills the parameters map
            buildParts();
        } catch (IOException ex) {
            throw new TransactionException("Exception while getting file", ex);
        }

        StringBuilder url = new StringBuilder(gateway.getUrl());

        if (!getParameters().isEmpty()) {
            url.append("?");
            // Counting down puts "&" between pairs but not after the last. With a=1 and b=2 the
            // URL ends "?a=1&b=2", though HashMap iteration does not fix the pair order.
            int remainingParameters = getParameters().size();
            for (Map.Entry<String, String> entry : getParameters().entrySet()) {
                url.append(urlEncode(entry.getKey()))
                        .append("=")
                        .append(urlEncode(entry.getValue()));
                if (--remainingParameters != 0) {
                    url.append("&");
                }
            }
        }

        // As with sendForPost, the connection is not released here, so the caller can still read
        // the response.
        GetMethod method = new GetMethod(url.toString());

        try {
            executeMethod(method);

            return method;
        } catch (IOException ex) {
            throw new TransactionException("Exception which requesting string", ex);
        }
    }

    @Override
    public String getString() throws TransactionException {
        try {
            // fills the parameters map
            buildParts();
        } catch (IOException ex) {
            throw new TransactionException("Exception while getting string", ex);
        }

        StringBuilder url = new StringBuilder(gateway.getUrl());

        if (!getParameters().isEmpty()) {
            url.append("?");
            // Same query building as sendForGet, but this path reads the body and releases the
            // connection itself.
            int remainingParameters = getParameters().size();
            for (Map.Entry<String, String> entry : getParameters().entrySet()) {
                url.append(urlEncode(entry.getKey()))
                        .append("=")
                        .append(urlEncode(entry.getValue()));
                if (--remainingParameters != 0) {
                    url.append("&");
                }
            }
        }

        GetMethod method = new GetMethod(url.toString());

        try {
            executeMethod(method);

            return method.getResponseBodyAsString();
        } catch (IOException ex) {
            throw new TransactionException("Exception which requesting string", ex);
        } finally {
            method.releaseConnection();
        }
    }

    private void executeMethod(HttpMethod method) throws IOException {
        // TODO: explain why to use this header and why to release the connection
        // later on
        method.setRequestHeader("Connection", "close");

        // A new client per call means connections are never pooled between requests.
        HttpClient client = createHttpClient(timeout);

        client.executeMethod(method);

        checkStatus(method);
    }

    private static String urlEncode(String value) throws TransactionException {
        try {
            // Null keys and values become empty strings. URLEncoder applies form encoding, so a
            // space becomes "+" and "/" becomes "%2F".
            return URLEncoder.encode(value == null ? "" : value, BackendProtocol.CHARSET_NAME);
        } catch (UnsupportedEncodingException ex) {
            throw new TransactionException("Unsupported encoding " + BackendProtocol.CHARSET_NAME, ex);
        }
    }

    private void checkStatus(HttpMethod method) throws IOException {
        // Integer division picks out the status class: 404 / 100 is 4 and 503 / 100 is 5. 2xx and
        // 3xx statuses pass through.
        if (method.getStatusCode() / 100 == 4 || method.getStatusCode() / 100 == 5) {
            throw new IOException("Error while performing request: " + method.getStatusLine());
        }
    }

    private HttpClient createHttpClient(int timeout) {
        HttpClient client = new HttpClient();

        // Only a positive timeout changes the defaults. It is then used for both connect and read
        // timeouts. The retry handler is replaced with one allowing zero retries, so a timed-out
        // request fails at once instead of being resent.
        if (timeout > 0) {
            //Commons HttpClient 3.x Timeout settings
            client.getHttpConnectionManager().getParams()
                    .setConnectionTimeout(timeout);
            client.getHttpConnectionManager().getParams()
                    .setSoTimeout(timeout);
            client.getParams().setSoTimeout(timeout);
            client.getParams().setParameter(
                    HttpMethodParams.RETRY_HANDLER,
                    new DefaultHttpMethodRetryHandler(0, true));
        }

        return client;
    }

    @Override
    public TransactionType getGateway() {
        return gateway;
    }
}
