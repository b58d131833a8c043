/*
 * Declares the calls that look up an account's gateways and register accounts and machines. Most
 * take or return an Account and report failure as TransactionException; fetchBackendInfo and
 * triggerWebLogin declare no checked exception.
 */
import com.securitycoverage.model.Account;
import com.securitycoverage.model.BackendInfo;

/**
 * The account and machine registration calls of the service.
 */
public interface Backend {

    /**
     * Example passes the returned gatewayUrl to TransactionType.REGULAR.setUrl before any upload.
     */
    BackendInfo fetchBackendInfo(String accountKey);

    boolean triggerWebLogin(String accountKey, String currentMachineIdentifier, String accountUsername);

    void resetPassword(String email) throws TransactionException;

    Account checkActivationCode(String activationCode) throws TransactionException;

    Account checkRegistrationType(String email) throws TransactionException;

    boolean registerAccount(Account account) throws TransactionException;

    boolean loginAccount(Account account) throws TransactionException;

    boolean checkLogin(Account account) throws TransactionException;

    boolean registerMachine(Account account, String machineName) throws TransactionException;
}
