/*
 * Mutable holder passed to and returned by the Backend calls. It keeps the account's credentials,
 * keys and codes, the current machine, and a map of the account's machines.
 */
package com.securitycoverage.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An account of the service, as the client knows it.
 */
public class Account {

    private boolean valid;
    private boolean registered;
    /**
     * The account's e-mail address, which is also its user name.
     */
    private String email;
    private String password;
    private String accountKey;
    private String encryptionKey;
    private String clientId;
    private String activationCode;
    /**
     * The current machine's identifier and name are kept apart from machines; nothing here adds
     * them to that map.
     */
    private String machineIdentifier;
    private String machineName;
    /**
     * Machine identifier to machine name.
     */
    private final Map<String, String> machines = new LinkedHashMap<>();

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * The user name is the email field, set through setEmail.
     */
    public String getUsername() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    /**
     * A null or empty key both count as no key.
     */
    public boolean hasEncryptionKey() {
        return encryptionKey != null && !encryptionKey.isEmpty();
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getMachineIdentifier() {
        return machineIdentifier;
    }

    public void setMachineIdentifier(String machineIdentifier) {
        this.machineIdentifier = machineIdentifier;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller change the account.
     */
    public Map<String, String> getMachines() {
        return machines;
    }

    /**
     * A known identifier gets its name replaced but keeps its place in iteration order.
     */
    public void addMachine(String machineIdentifier, String machineName) {
        machines.put(machineIdentifier, machineName);
    }
}
