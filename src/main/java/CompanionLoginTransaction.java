/*
 * Authenticates an email and password for a companion login. buildParts sends the hashed password
 * and account type "0". authenticate sends the request and reads an integer "response" field from
 * the JSON answer.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class CompanionLoginTransaction extends BaseRequest {

    private static final Logger LOGGER = LogManager.getLogger(CompanionLoginTransaction.class);
    private final String email;
    private final String password;

    public CompanionLoginTransaction(String email, String password) {
        super(TransactionType.REGISTRATION, 0);
        this.email = email;
        this.password = password;
    }

    @Override
    protected Part[] buildParts() {
        getParameters().clear();
        // The transaction name uses a REGULAR_* key, while the email, password and account type
        // use REGISTRATION_* keys. The password is hashed with PasswordHasher before sending.
        Part[] parts = {
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_TRANSACTION_NAME, BackendProtocol.ApiAction.COMPANION_LOGIN, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_EMAIL, email, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_PASSWORD, PasswordHasher.hash(password), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGISTRATION_ACCOUNT_TYPE, String.valueOf(AddDeviceTransaction.ACCOUNT_TYPE_STANDARD), getParameters()),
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
     * A new request is sent on every call. The result is true only when the JSON field "response"
     * equals 1.
     */
    public boolean authenticate() throws TransactionException {

        String answer = sendForString();
        if (answer.isEmpty()) {
            throw new TransactionException("Empty answer for authenticate", null);
        }
        // Non-JSON text, or a missing or non-integer "response", makes org.json throw
        // JSONException, which is unchecked and not wrapped. For example, {"response":0} returns
        // false.
        JSONObject answerJSON = new JSONObject(answer);
        return (1 == answerJSON.getInt("response"));
    }

}
