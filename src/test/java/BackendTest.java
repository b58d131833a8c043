/*
 * Drives RegularBackend and CompanionBackend against the local server that StandIn starts,
 * covering the director lookup, web login, password reset and the licence server's refusals. Each
 * test builds its own Backend and takes a fresh key from StandIn.newKey(), so accounts do not leak
 * between tests. Even when the licence server refuses a machine registration, the tests check that
 * the Account is still filled in locally, with an identifier, a name and an encryption key.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.securitycoverage.model.Account;
import com.securitycoverage.model.BackendInfo;

/**
 * The Backend jobs through the stand-in: the director, sign-in, and the licence server's refusals.
 */
class BackendTest {

    private static final StandInServer SERVER = StandIn.SERVER;

    /**
     * Builds an account with only an email and a password set, which is all that the login and
     * registration calls here need.
     */
    private static Account account() {
        Account account = new Account();
        account.setEmail("ann@example.org");
        account.setPassword("secret");
        return account;
    }

    @Test
    void directorNamesTheGatewayAndBrowserOfTheKeyOrTheDefaults() {
        // A known key gets URLs that point at StandIn.SERVER: the gateway path joined to its base
        // URL, and the browser on localhost at its own port.
        BackendInfo info = new RegularBackend().fetchBackendInfo(StandIn.newKey());
        assertEquals(SERVER.baseUrl() + "/gateway.php", info.getGatewayUrl());
        assertEquals("localhost", info.getFsBrowserHost());
        assertEquals(String.valueOf(SERVER.browserPort()), info.getFsBrowserPort());

        // An empty key makes the director fall back to fixed defaults; the port comes back as the
        // string "80", not as a number.
        BackendInfo defaults = new CompanionBackend().fetchBackendInfo("");
        assertEquals("https://backup-gateway.example/gateway.php", defaults.getGatewayUrl());
        assertEquals("fs-backup.example", defaults.getFsBrowserHost());
        assertEquals("80", defaults.getFsBrowserPort());
    }

    @Test
    void webLoginAndPasswordReset() throws Exception {
        Backend backend = new RegularBackend();
        assertTrue(backend.triggerWebLogin(StandIn.newKey(), "pid", "ann@example.org"));
        // An empty key yields false rather than an exception.
        assertFalse(backend.triggerWebLogin("", "pid", "ann@example.org"));
        backend.resetPassword("ann@example.org");
        // An address without "@" is refused with an IllegalStateException whose message must read
        // exactly "Invalid email!".
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> backend.resetPassword("ann.example.org"));
        assertEquals("Invalid email!", refused.getMessage());
    }

    @Test
    void regularBackendIsRefusedByTheLicenceServer() throws Exception {
        Backend backend = new RegularBackend();
        // The refused result still echoes the code that was asked about.
        Account checked = backend.checkActivationCode("ANY-CODE");
        assertFalse(checked.isValid());
        assertFalse(checked.isRegistered());
        assertEquals("ANY-CODE", checked.getActivationCode());
        Account registration = backend.checkRegistrationType("ann@example.org");
        assertFalse(registration.isValid() || registration.isRegistered());

        Account account = account();
        assertFalse(backend.registerAccount(account));
        assertFalse(backend.loginAccount(account));
        assertFalse(backend.checkLogin(account));

        // The call returns false, yet the account is left with a machine identifier, the given
        // name and an encryption key.
        assertFalse(backend.registerMachine(account, "laptop"));
        assertNotNull(account.getMachineIdentifier());
        assertEquals("laptop", account.getMachineName());
        assertTrue(account.hasEncryptionKey());

        // a machine to replace, and a key the account already has
        Account replacing = account();
        // With an old machine recorded and a key already set, registration must keep that key and
        // still give a new identifier that differs from the first account's.
        replacing.addMachine("old-pid", "old laptop");
        replacing.setEncryptionKey("kept-key");
        assertFalse(backend.registerMachine(replacing, "new laptop"));
        assertEquals("kept-key", replacing.getEncryptionKey());
        assertNotEquals(account.getMachineIdentifier(), replacing.getMachineIdentifier());
    }

    @Test
    void companionBackendIsRefusedByTheLicenceServer() throws Exception {
        Backend backend = new CompanionBackend();
        Account registration = backend.checkRegistrationType("ann@example.org");
        assertFalse(registration.isRegistered());
        // Unlike RegularBackend, this one returns the asked email as the account's username.
        assertEquals("ann@example.org", registration.getUsername());

        Account account = account();
        assertFalse(backend.checkLogin(account));
        assertFalse(backend.registerMachine(account, "phone"));
        assertNotNull(account.getMachineIdentifier());
        assertEquals("phone", account.getMachineName());

        // CompanionBackend throws on an activation check instead of returning an invalid account.
        assertThrows(TransactionException.class, () -> backend.checkActivationCode("ANY-CODE"));
    }
}
