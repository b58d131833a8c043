package com.securitycoverage.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Backup settings that the service hands out: the extensions never backed up and the delay
 * between backups.
 */
public class RemoteBackupSettings {

    private final List<String> excludedExtensions;
    private final long delayInterval;
    private final boolean enabled;

    /**
     * @param excludedExtensions copied into a list of this object's own, which can be added to
     */
    public RemoteBackupSettings(List<String> excludedExtensions, long delayInterval, boolean enabled) {
        // Copying means later changes to the caller's list never reach these settings. A null list
        // throws NullPointerException here.
        this.excludedExtensions = new ArrayList<>(excludedExtensions);
        this.delayInterval = delayInterval;
        this.enabled = enabled;
    }

    public List<String> getExcludedExtensions() {
        // Returns the copy itself, so anything added through it shows in toString and in later
        // calls.
        return excludedExtensions;
    }

    public long getDelayInterval() {
        return delayInterval;
    }

    @Override
    public String toString() {
        return "RemoteBackupSettings [excludedExtensions=" + excludedExtensions + ", delayInterval=" + delayInterval + ", enabled=" + enabled + "]";
    }
}
