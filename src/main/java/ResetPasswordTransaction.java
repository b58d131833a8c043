/*
 * Sends a password-reset request for an email under the RESET_PASSWORD transaction type. It also
 * defines ResetPasswordResult, which maps the gateway's answer codes to outcomes with user-facing
 * reasons. sendForString returns the raw answer, and nothing in this class passes it to
 * fromGatewayCode.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResetPasswordTransaction extends BaseRequest {

    private static final Logger LOGGER = LogManager.getLogger(ResetPasswordTransaction.class);

    /**
     * PASSWORD_RESET has a null reason; every other constant carries a message meant for display.
     */
    public enum ResetPasswordResult {
        PASSWORD_RESET("1", null),
        INVALID_EMAIL("1002", "Invalid email!"),
        EMAIL_NOT_FOUND_IN_DB("1307", "Email could not be found in database."),
        PHP_MAILER_NOT_AVAILABLE("1500", "Mailer not available. Please retry later."),
        MAIL_TEMPLATE_NOT_AVAILABLE("0tne", "Mail template not available. Please retry later."),
        COULD_NOT_SEND_EMAIL("0e2", "Could not send email. Please retry later."),
        /**
         * INVALID_ANSWER has a null code, so the lookup never matches it directly; it is reached
         * only as the fallback.
         */
        INVALID_ANSWER(null, "Server in invalid state. Please retry later"),;

        private final String gatewayCode;
        private final String reason;

        private ResetPasswordResult(String gatewayCode, String reason) {
            this.gatewayCode = gatewayCode;
            this.reason = reason;
        }

        /**
         * Scans the constants in declaration order and returns the first whose code equals the
         * input. For example, "1307" gives EMAIL_NOT_FOUND_IN_DB, while null or any unlisted code
         * gives INVALID_ANSWER.
         */
        public static ResetPasswordResult fromGatewayCode(String code) {
            for (ResetPasswordResult answer : ResetPasswordResult.values()) {
                if (answer.gatewayCode != null && answer.gatewayCode.equals(code)) {
                    return answer;
                }
            }
            return INVALID_ANSWER;
        }

        public String getReason() {
            return reason;
        }
    }

    private final String email;

    public ResetPasswordTransaction(String email) {
        super(TransactionType.RESET_PASSWORD, 0);
        this.email = email;
    }

    @Override
    protected Part[] buildParts() {
        getParameters().clear();
        // Only the transaction name and email are sent.
        Part[] parts = {
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_TRANSACTION_NAME, BackendProtocol.ApiAction.RESET_PASSWORD, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_ACCOUNT_EMAIL, email, getParameters()),};
        LOGGER.trace(new TransactionMessage(this));
        return parts;
    }

    @Override
    public String sendForString() throws TransactionException {
        String answer = super.sendForString();
        // The answer is logged with the transaction id and returned unparsed.
        LOGGER.trace("Transaction {} result: {}", getId(), answer);
        return answer;
    }

}
