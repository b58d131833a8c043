/*
 * Sends a fieldless request to the NO_PARAMETERS_URL target and returns the text reply. buildParts
 * yields an empty part array, and getString wraps the inherited call to trace the answer under the
 * transaction id.
 */
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NoParametersTransaction extends BaseRequest {

  private static final Logger LOGGER = LogManager.getLogger(NoParametersTransaction.class);

  public NoParametersTransaction() {
    super(TransactionType.NO_PARAMETERS_URL, 0);
  }

  @Override
  protected Part[] buildParts() {
    getParameters().clear();

    final Part[] parts = new Part[0];

    LOGGER.trace(new TransactionMessage(this));
    return parts;
  }

  @Override
  public String getString() throws TransactionException {
      String answer = super.getString();
      LOGGER.trace("Transaction {} result: {}", getId(), answer);
      return answer;
  }
}
