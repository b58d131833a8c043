/*
 * Backend variant where the gateway answers with JSON. parseAccountResponse copies the answer into
 * an Account and returns its error_msg field as a status code, with 0 meaning success. The
 * activation-code and email checks build a fresh Account from the answer. Login fetches license
 * details into the caller's Account. Registration logs in afterwards when the register answer
 * succeeds. Machine registration adds a new machine when the account lists none and replaces one
 * otherwise. An empty answer is a TransactionException everywhere.
 */
import org.json.JSONArray;
import org.json.JSONObject;

import com.securitycoverage.model.Account;

/**
 * Contains logic for using the Conventional FileHopper API.
 */
public class RegularBackend extends AbstractBackend {

    private static final int SUCCESS_CODE = 0;

    /**
     * allow and register_status become booleans that are true only for the value 1. For an
     * unregistered answer, the email, keys and machines are left untouched. A missing key or a
     * non-integer value is wrapped into TransactionException together with the raw text. For
     * example, {"allow":1,"info":{"register_status":0},"error_msg":0} marks the account valid and
     * unregistered, and returns 0.
     */
    private static int parseAccountResponse(String rawJSon, Account account) throws TransactionException {
        try {
            JSONObject answerJSon = new JSONObject(rawJSon);

            account.setValid(1 == answerJSon.getInt(BackendProtocol.ResponseKeys.ALLOW_KEY));

            JSONObject accountInfo = answerJSon.getJSONObject(BackendProtocol.ResponseKeys.INFO_KEY);
            account.setRegistered(1 == accountInfo.getInt(BackendProtocol.ResponseKeys.REGISTER_STATUS_KEY));

            if (account.isRegistered()) {
                JSONObject registrationInfo = accountInfo.getJSONObject(BackendProtocol.ResponseKeys.REGISTERED_VALUE);

                account.setEmail(registrationInfo.getString(BackendProtocol.ResponseKeys.EMAIL_KEY));
                account.setAccountKey(registrationInfo.getString(BackendProtocol.ResponseKeys.SKEY_KEY));

                // ekey and cid are optional. When either is absent the account keeps the value it
                // already held, and registerMachine later checks hasEncryptionKey.
                if (registrationInfo.has(BackendProtocol.ResponseKeys.EKEY_KEY)) {
                    account.setEncryptionKey(registrationInfo.getString(BackendProtocol.ResponseKeys.EKEY_KEY));
                }

                if (registrationInfo.has(BackendProtocol.ResponseKeys.CLIENT_ID_KEY)) {
                    account.setClientId(registrationInfo.getString(BackendProtocol.ResponseKeys.CLIENT_ID_KEY));
                }

                JSONArray machinesDetails = registrationInfo
                        .getJSONObject(BackendProtocol.ResponseKeys.REINSTALL_INFO_KEY)
                        .getJSONArray(BackendProtocol.ResponseKeys.PC_DESCRIPTION_KEY);

                // Cleared first so the list mirrors this answer exactly. An empty pcdescr array
                // leaves no machines, which sends registerMachine down the add-new path.
                account.getMachines().clear();
                for (int i = 0; i < machinesDetails.length(); i++) {
                    JSONObject machineDetails = machinesDetails.getJSONObject(i);
                    account.addMachine(machineDetails.getString(BackendProtocol.ResponseKeys.PID_KEY), machineDetails.getString(BackendProtocol.ResponseKeys.PC_DESCRIPTION_FIELD_KEY));
                }
            }

            // returns the status code
            return answerJSon.getInt(BackendProtocol.ResponseKeys.ERROR_MSG_KEY);
        } catch (Exception ex) {
            throw new TransactionException("Unknown json format on: " + rawJSon, ex);
        }
    }

    @Override
    public Account checkActivationCode(String activationCode) throws TransactionException {
        CheckActivationCodeTransaction checkActivationCode = new CheckActivationCodeTransaction(activationCode);
        String answer = checkActivationCode.sendForString();

        if (answer.isEmpty()) {
            throw new TransactionException("Empty answer for Check Activation Code", null);
        }

        Account account = new Account();
        // The status code is ignored here. The account carries the parsed flags whatever status
        // the gateway returned.
        parseAccountResponse(answer, account);
        account.setActivationCode(activationCode);

        return account;
    }

    @Override
    public Account checkRegistrationType(String email) throws TransactionException {
        CheckRegistrationTypeTransaction checkRegistrationType = new CheckRegistrationTypeTransaction(email);
        String answer = checkRegistrationType.sendForString();

        if (answer.isEmpty()) {
            throw new TransactionException("Empty answer for Check Email (login)", null);
        }

        Account account = new Account();
        parseAccountResponse(answer, account);

        return account;
    }

    @Override
    public boolean registerAccount(Account account) throws TransactionException {
        RegisterTransaction register = new RegisterTransaction(account.getUsername(), account.getPassword(), account.getActivationCode());
        String answer = register.sendForString();

        if (answer.isEmpty()) {
            throw new TransactionException("Empty answer for Register", null);
        }

        // The register answer updates the passed account. A non-zero status returns false without
        // logging in.
        if (SUCCESS_CODE == parseAccountResponse(answer, account)) {
            // TODO: this should be triggered from outside
            return loginAccount(account);
        }

        return false;
    }

    @Override
    public boolean loginAccount(Account account) throws TransactionException {
        LicenseDetailsTransaction retreiveLicenseDetails = new LicenseDetailsTransaction(account.getUsername(), account.getPassword());
        String answer = retreiveLicenseDetails.sendForString();

        if (answer.isEmpty()) {
            throw new TransactionException("Empty answer for Login (getLicense)", null);
        }

        // A malformed answer throws instead of returning false.
        return SUCCESS_CODE == parseAccountResponse(answer, account);
    }

    @Override
    public boolean checkLogin(Account account) throws TransactionException {
        return loginAccount(account);
    }

    @Override
    public boolean registerMachine(Account account, String machineName) throws TransactionException {
        // Identifier and name are overwritten on every call. An encryption key is generated, with
        // the account as its argument, only when the account has none.
        account.setMachineIdentifier(Generators.Type.MACHINE_IDENTIFIER.generate(new Object[0]));
        account.setMachineName(machineName);

        // TODO: this should be generated in another way
        if (!account.hasEncryptionKey()) {
            account.setEncryptionKey(Generators.Type.ENCRYPTION_KEY.generate(new Object[]{account}));
        }

        // Branches on the machine list last filled by parseAccountResponse. Both branches send the
        // same five values and differ only in the transaction class.
        if (account.getMachines().isEmpty()) {
            // Register
            AddMachineTransaction addNewMachine = new AddMachineTransaction(account.getUsername(), account.getPassword(), account.getMachineIdentifier(), account.getMachineName(), account.getEncryptionKey());
            String answer = addNewMachine.sendForString();

            if (answer.isEmpty()) {
                throw new TransactionException("Empty answer for Add New Machine", null);
            }

            // The answer is parsed into a throwaway Account, so only its status code matters and
            // the caller's account is not updated from it.
            return SUCCESS_CODE == parseAccountResponse(answer, new Account());
        } else {
            // Replace an existing machine
            MachineReplaceRegistration replaceMachine = new MachineReplaceRegistration(account.getUsername(), account.getPassword(), account.getMachineIdentifier(), account.getMachineName(), account.getEncryptionKey());
            String answer = replaceMachine.sendForString();

            if (answer.isEmpty()) {
                throw new TransactionException("Empty answer for Add New Machine", null);
            }

            return SUCCESS_CODE == parseAccountResponse(answer, new Account());
        }
    }

}
