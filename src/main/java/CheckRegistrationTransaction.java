/*
 * Asks the backend whether an email is registered, requesting trial and dummy-password checks as
 * well, then maps the answer onto an Account. parseAccount calls sendForString itself, splits the
 * newline-separated reply, and reads the first line as the registration state and the second as
 * the validity flag. Each call to parseAccount sends a fresh request.
 */
import com.securitycoverage.model.Account;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckRegistrationTransaction extends BaseRequest {

    private static final Logger LOGGER = LogManager.getLogger(CheckRegistrationTransaction.class);

    /**
     * Compared against the first and second lines of the answer, which are split on a bare
     * newline.
     */
    private static final String REGISTERED_CODE = "1";
    private static final String UNREGISTERED_CODE = "0";
    private static final String VALID_CODE = "1";
    private static final String LINE_SEPARATOR = "\n";

    private final String email;

    public CheckRegistrationTransaction(String email) {
        super(TransactionType.REGISTRATION, 0);
        this.email = email;
    }

    @Override
    protected Part[] buildParts() {
        getParameters().clear();
        // Both check flags are always sent as "1".
        Part[] parts = {
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_TRANSACTION_NAME, BackendProtocol.ApiAction.CHECK_REGISTRATION_TYPE, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_ACCOUNT_USERNAME, email, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_CHECK_TRIAL, "1", getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_CHECK_DUMMY_PASSWORD, "1", getParameters())
        };
        LOGGER.trace(new TransactionMessage(this));
        return parts;
    }

    @Override
    public String sendForString() throws TransactionException {
        String answer = super.sendForString();
        LOGGER.trace("Transaction {} result: {}", getId(), answer);
        return answer;
    }

    /**
     * Throws TransactionException when the answer is empty. Otherwise it always returns an Account
     * carrying the requested email.
     */
    public Account parseAccount() throws TransactionException {
        String answer = sendForString();
        if (answer.isEmpty()) {
            throw new TransactionException("Empty answer on checkRegistrationType", null);
        }
        // For example, "1\n1" gives lines ["1","1"], meaning registered and valid. The answer "0"
        // gives a single line, meaning not registered.
        String[] lines = answer.split(LINE_SEPARATOR);
        Account account = new Account();
        account.setEmail(email);
        switch (lines[0]) {
            case REGISTERED_CODE:
                account.setRegistered(true);
                break;
            case UNREGISTERED_CODE:
                account.setRegistered(false);
                break;
            // Any first line other than the two known codes is treated as not registered.
            default:
                account.setRegistered(false);
                break;
        }
        if (account.isRegistered()) {
            // Validity is set only for registered accounts and needs a second line equal to "1".
            // For example, "1" alone or "1\n0" gives valid=false; for unregistered accounts the
            // flag is left untouched.
            account.setValid((lines.length > 1 && VALID_CODE.equals(lines[1])));
        }
        return account;

    }

}
