/*
 * Holds two byte counts and a device list. The list is created once and handed out live by
 * getDevices; it is filled by adding to it, since there is no setter.
 */
package com.securitycoverage.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An account's used and available storage, in bytes, and its devices.
 */
public class AccountQuota {

    private long usedQuota;
    private long accountQuota;
    private final List<DeviceInformation> devices = new ArrayList<>();

    public long getUsedQuota() {
        return usedQuota;
    }

    public void setUsedQuota(long usedQuota) {
        this.usedQuota = usedQuota;
    }

    public long getAccountQuota() {
        return accountQuota;
    }

    public void setAccountQuota(long accountQuota) {
        this.accountQuota = accountQuota;
    }

    public List<DeviceInformation> getDevices() {
        return devices;
    }
}
