package com.securitycoverage.model;

/**
 * A machine whose backup lies in the account's storage, under its server name.
 */
public class MachineInfo {

    /**
     * Nothing here checks either value, so a null server name is kept as given, and neither value
     * can change after construction.
     */
    private final String serverName;
    private final boolean device;

    public MachineInfo(String serverName, boolean device) {
        this.serverName = serverName;
        this.device = device;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * @return true for a backed up device, false for the sync area
     */
    public boolean isDevice() {
        return device;
    }
}
