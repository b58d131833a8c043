/*
 * Shared backend operations built on gateway transactions: looking up an account's gateway URL and
 * file-system browser address, firing a web login, and requesting a password reset. Each method
 * builds one transaction, sends it with sendForString and interprets the returned text.
 * fetchBackendInfo falls back to fixed defaults when sending or parsing fails, triggerWebLogin
 * turns failures into false, and resetPassword lets failures reach the caller. Subclasses supply
 * the remaining account and machine operations of Backend.
 */
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.securitycoverage.model.BackendInfo;

/**
 * This defines operations which are the same on all backends
 *
 */
public abstract class AbstractBackend implements Backend {

    private static final Logger LOGGER = LogManager.getLogger(AbstractBackend.class);

    /**
     * Expects an answer of the form URL<TAB>host:port. For example, "G\tH:8080" gives gateway URL
     * "G", host "H" and port "8080". Every TransactionException, whether from sending or from the
     * shape checks below, is caught, so this method always returns a filled BackendInfo.
     */
    @Override
    public BackendInfo fetchBackendInfo(String accountKey) {
        BrowseFileSystemTransaction retrieveBackendInfo = new BrowseFileSystemTransaction(accountKey);
        BackendInfo backendInfo = new BackendInfo();
        try {
            String answer = retrieveBackendInfo.sendForString();
            // Null, empty and the two listed code answers are all treated as failures and routed
            // to the defaults in the catch block.
            if (answer == null || answer.length() == 0 || answer.equals("1100") || answer.equals("1111")) {
                throw new TransactionException("Director Answer: " + answer, null);
            }

            String[] obdirectorSplit = answer.split("\t");
            // Exactly one tab is required. String.split drops trailing empty strings, so "X\t"
            // also yields length 1 and is rejected.
            if (obdirectorSplit.length != 2) {
                throw new TransactionException("Director Answer: " + answer, null);
            }

            // Pattern.quote makes split treat the separator as literal text rather than a regex. A
            // host part with no colon or several colons fails the length check.
            String[] fsbrowserSplit = obdirectorSplit[1].split(Pattern.quote(BackendProtocol.ProtocolCommands.COLON));
            if (fsbrowserSplit.length != 2) {
                throw new TransactionException("Director Answer: " + answer, null);
            }

            // The setters run only after all three checks pass, so the defaults never mix with
            // parsed values.
            backendInfo.setGatewayUrl(obdirectorSplit[0]);
            backendInfo.setFsBrowserHost(fsbrowserSplit[0]);
            backendInfo.setFsBrowserPort(fsbrowserSplit[1]);
        } catch (TransactionException ex) {
            LOGGER.warn("Failed to retreive backend info for " + accountKey, ex);
            LOGGER.warn("Using default values");
            backendInfo.setGatewayUrl("https://backup-gateway.example/gateway.php");
            backendInfo.setFsBrowserHost("fs-backup.example");
            backendInfo.setFsBrowserPort("80");
        }

        return backendInfo;
    }

    @Override
    public boolean triggerWebLogin(String accountKey, String currentMachineIdentifier, String accountUsername) {
        WebLoginTransaction fireWebLogin = new WebLoginTransaction(accountKey, currentMachineIdentifier, accountUsername);

        try {
            // Returns true only when the whole body is exactly "1". Any other body, including "1"
            // followed by a newline, gives false.
            return fireWebLogin.sendForString()
                    .equals("1");
        } catch (TransactionException ex) {
            LOGGER.warn("Failed triggering web login", ex);
            return false;
        }
    }

    /**
     * Unlike the other two methods, failures propagate. An empty answer raises
     * TransactionException. Any code that fromGatewayCode maps to something other than
     * PASSWORD_RESET raises IllegalStateException carrying that result's reason.
     */
    @Override
    public void resetPassword(final String email) throws TransactionException {
        ResetPasswordTransaction resetPassword = new ResetPasswordTransaction(email);
        String answer = resetPassword.sendForString();
        if (answer.isEmpty()) {
            throw new TransactionException("Empty answer for Reset Password", null);
        }
        ResetPasswordTransaction.ResetPasswordResult translatedAnswer = ResetPasswordTransaction.ResetPasswordResult.fromGatewayCode(answer);
        if (translatedAnswer != ResetPasswordTransaction.ResetPasswordResult.PASSWORD_RESET) {
            throw new IllegalStateException(translatedAnswer.getReason());
        }
    }

}
