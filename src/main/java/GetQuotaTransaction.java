/*
 * Requests the quota for an account user and classifies the reply code. buildParts sends the
 * action name, account key and user name; sendForString traces and returns the raw answer, which
 * QuotaResultCode.fromCode can map to a known outcome.
 */
import java.time.format.DateTimeFormatter;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetQuotaTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(GetQuotaTransaction.class);

  public static final String CRLF = "\r\n";

  public static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  private final String accountKey;
  private final String accountUsername;

  public GetQuotaTransaction(final String accountKey, final String accountUsername) {
    // Passes 0 as the second BaseRequest argument, as the other read-only account queries do.
    super(TransactionType.REGULAR, 0);
    this.accountKey = accountKey;
    this.accountUsername = accountUsername;
  }

  @Override
  protected Part[] buildParts() {
    getParameters().clear();

    final Part[] parts = new Part[] {
        RequestParts.createPart(RequestParameter.REGULAR_TRANSACTION_NAME, ApiAction.GET_QUOTA, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_KEY, accountKey, getParameters()),
        RequestParts.createPart(RequestParameter.REGULAR_ACCOUNT_USERNAME, accountUsername, getParameters())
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
   * Only two outcomes exist: code 1 for success and code -1 as the fallback for anything
   * unrecognised.
   */
  public enum QuotaResultCode {
    SUCCESSFUL(1, "Transaction Successfull"),
    UNKNOWN(-1, "Unkown Answer Code");

    private final int code;
    private final String message;

    QuotaResultCode(final int code, final String message) {
      this.code = code;
      this.message = message;
    }

    /**
     * Compares the decimal text of each constant's code with the argument, so "1" gives
     * SUCCESSFUL. "-1" matches UNKNOWN's own code and returns it without logging, while any other
     * input, including " 1", "01" or null, logs an error and returns UNKNOWN.
     */
    public static QuotaResultCode fromCode(final String code) {
      for (final QuotaResultCode possibleAnswer : values())
        if (String.valueOf(possibleAnswer.code).equals(code))
          return possibleAnswer;
      LOGGER.error("Unknown error code for GetQuota transaction: {}", code);
      return UNKNOWN;
    }

    public String getMessage() {
      return message;
    }
  }
}
