/*
 * Log4j message that renders a request as "Transaction <id>: ", then each recorded parameter as
 * key=value followed by "; ", then "Gateway: " and the gateway URL.
 */
import org.apache.logging.log4j.message.Message;

/**
 * Describes a transaction made through the application. Used to write it down
 * to the logs.
 *
 */
public class TransactionMessage implements Message {

    private static final long serialVersionUID = 8946207706733501180L;

    private static final String PARAM_SEPARATOR = "; ";

    private final BaseRequest transaction;

    public TransactionMessage(BaseRequest transaction) {
        this.transaction = transaction;
    }

    @Override
    public String getFormattedMessage() {
        // Reads the parameter map at format time, so a message logged before any send method has
        // run buildParts shows no parameters. Values are printed as stored, without URL encoding.
        StringBuilder sb = new StringBuilder();
        sb.append("Transaction ").append(transaction.getId()).append(": ");
        transaction.getParameters().entrySet().forEach(entry -> {
            sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue());
            sb.append(PARAM_SEPARATOR);
        });
        sb.append("Gateway: ").append(transaction.getGateway().getUrl());
        return sb.toString();
    }

    /**
     * Format, parameters and throwable are empty or null because getFormattedMessage produces the
     * whole text.
     */
    @Override
    public String getFormat() {
        return "";
    }

    @Override
    public Object[] getParameters() {
        return new Object[0];
    }

    @Override
    public Throwable getThrowable() {
        return null;
    }

}
