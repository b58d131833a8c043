/*
 * Sends an add-device request to the backend: the account email, password, machine identifier and
 * machine name, plus fixed values for the account type, OS type and client type. BaseRequest
 * drives the exchange. buildParts supplies the form fields and logs the transaction at trace
 * level. sendForString wraps the inherited send so the raw answer is also logged before it is
 * returned unchanged.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddDeviceTransaction extends BaseRequest {

    private static final Logger LOGGER = LogManager.getLogger(AddDeviceTransaction.class);

    public static final String RESULT_CODE_TWO = "2";
    public static final String RESULT_CODE_FOUR = "4";

    /**
     * Other transactions in this document reuse ACCOUNT_TYPE_STANDARD, so each of them sends "0"
     * as its account type.
     */
    public static final int ACCOUNT_TYPE_STANDARD = 0;

    public static final int ACCOUNT_TYPE_TRIAL = 1;
    public static final int ACCOUNT_TYPE_PREMIUM = 2;
    public static final int ACCOUNT_TYPE_ENTERPRISE = 3;
    public static final String CRLF_SEPARATOR = "\r\n";

    private final String email;
    private final String password;
    private final String machineIdentifier;
    private final String machineName;

    public AddDeviceTransaction(String email, String password, String machineIdentifier, String machineName) {
        // Device registration runs under the REGISTRATION transaction type, with 0 as the second
        // base argument.
        super(TransactionType.REGISTRATION, 0);
        this.email = email;
        this.password = password;
        this.machineIdentifier = machineIdentifier;
        this.machineName = machineName;
    }

    @Override
    protected Part[] buildParts() {
        // The shared parameter collection is cleared first, so every entry createPart adds to it
        // comes from this build and none is left over from an earlier call.
        getParameters().clear();
        // The password is sent as given, not through PasswordHasher. The account type goes out as
        // "0", and the client type is a fixed literal.
        Part[] parts = {
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_TRANSACTION_NAME, BackendProtocol.ApiAction.ADD_DEVICE, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_ACCOUNT_USERNAME, email, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_ACCOUNT_TYPE, String.valueOf(ACCOUNT_TYPE_STANDARD), getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_PASSWORD, password, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_CURRENT_MACHINE_IDENTIFIER, machineIdentifier, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_OS_TYPE, BackendProtocol.ResponseKeys.OS_NAME_WIN_OR_OSX, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_MACHINE_NAME, machineName, getParameters()),
            RequestParts.createPart(BackendProtocol.RequestParameter.REGULAR_CLENT_TYPE, "ifolder",getParameters())
        };
        // Logging happens after the array is built, so the message is created once this build's
        // parameters are in place.
        LOGGER.trace(new TransactionMessage(this));
        return parts;
    }

    @Override
    public String sendForString() throws TransactionException {
        String answer = super.sendForString();
        // The answer is logged exactly as received from BaseRequest and returned without parsing.
        LOGGER.trace("Transaction {} result: {}", getId(), answer);
        return answer;
    }

   
}
