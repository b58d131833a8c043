package com.securitycoverage.model;

/**
 * A machine of an account: its stored bytes and its last backup, in epoch milliseconds.
 */
public class DeviceInformation {

    private String deviceName;
    private long backupSize;
    /**
     * Stays 0 until set, which Instant.ofEpochMilli reads as the epoch itself.
     */
    private long lastBackupTimestamp;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getBackupSize() {
        return backupSize;
    }

    public void setBackupSize(long backupSize) {
        this.backupSize = backupSize;
    }

    public long getLastBackupTimestamp() {
        return lastBackupTimestamp;
    }

    public void setLastBackupTimestamp(long lastBackupTimestamp) {
        this.lastBackupTimestamp = lastBackupTimestamp;
    }
}
