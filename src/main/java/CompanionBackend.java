/*
 * Backend variant that checks credentials with an authenticate transaction and registers a machine
 * through an add-device call, whose answer is a set of CRLF-separated lines. Activation codes are
 * rejected with a TransactionException. loginAccount and registerAccount report success without
 * contacting the gateway. Backend info, web login and password reset are inherited from
 * AbstractBackend.
 */
import com.securitycoverage.model.Account;

/**
 * Contains logic for using the FileHopper Companion API.
 */
public class CompanionBackend extends AbstractBackend {

    @Override
    public Account checkActivationCode(String activationCode) throws TransactionException {
        throw new TransactionException("Companion Backend does not support activation code validation.", null);
    }

    @Override
    public Account checkRegistrationType(String email) throws TransactionException {
        CheckRegistrationTransaction checkRegistrationType = new CheckRegistrationTransaction(email);
        return checkRegistrationType.parseAccount();
    }

    @Override
    public boolean loginAccount(Account account) throws TransactionException {
        // Always true with no network call. The credential check happens in checkLogin.
        return true;
    }

    @Override
    public boolean registerAccount(Account account) throws TransactionException {
        return true;
    }

    @Override
    public boolean checkLogin(Account account) throws TransactionException {
        CompanionLoginTransaction login = new CompanionLoginTransaction(account.getUsername(), account.getPassword());
        return login.authenticate();
    }

    @Override
    public boolean registerMachine(Account account, String machineName) throws TransactionException {
        // generating machine identifier
        account.setMachineIdentifier(Generators.Type.MACHINE_IDENTIFIER.generate(new Object[0]));
        account.setMachineName(machineName);

        // Register
        AddDeviceTransaction addNewMachine = new AddDeviceTransaction(account.getUsername(), account.getPassword(), account.getMachineIdentifier(), account.getMachineName());
        String answer = addNewMachine.sendForString();

        if (answer.isEmpty()) {
            throw new TransactionException("Empty answer for registerMobileDevice.", null);
        }

        // Splits on CRLF only, so lines separated by a bare "\n" would not be split apart.
        final String[] lines = answer.split(BackendProtocol.ProtocolCommands.CRLF);

        if (!"4".equals(lines[0]) && !"2".equals(lines[0])) {
            return false;
        } else if ("2".equals(lines[0])) {
            throw new IllegalStateException("Gateway says that there is an installation done, but no ekey is present!");
        }

        account.setClientId(lines[1]);
        account.setAccountKey(lines[2]);
        account.setEncryptionKey(lines[3]);

        return true;
    }

}
