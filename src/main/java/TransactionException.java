/**
 * A request to a gateway failed, or its answer could not be used.
 */
public class TransactionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This is the only constructor, so every such failure carries a message and a cause, which may
     * be null.
     */
    public TransactionException(String message, Throwable cause) {
        super(message, cause);
    }
}
