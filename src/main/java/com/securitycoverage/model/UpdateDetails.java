/*
 * Holds the update server's answer as a bean of plain getters and setters with no checks, so each
 * field keeps its Java default (false or null) until a setter runs. Both URL getters hand back the
 * stored list itself, not a copy, so a caller that adds to or removes from it changes what later
 * readers of this object see; UpdateCheckerTest relies on this.
 */
package com.securitycoverage.model;

import java.util.List;

/**
 * The update server's answer: whether an update is out, where to read about it and to get it.
 */
public class UpdateDetails {

    private boolean valid;
    /**
     * Filled with the answer's error; for a product the server does not publish, the tests read
     * valid false, code "404" and a message naming the product.
     */
    private String errorCode;
    private String errorMessage;
    private boolean updateAvailable;
    /**
     * Kept as text, not a number; when no update is available, the tests read "86400" here.
     */
    private String delayCheck;
    /**
     * Callers read these URLs in list order, so an entry added at index 0 is tried first.
     */
    private List<String> releaseNotesUrl;
    private List<String> updateUrl;
    /**
     * Compared in the tests with Long.toHexString of a CRC32 over the updater's bytes, so it is
     * lowercase hex without leading zeros.
     */
    private String updateCrc;
    /**
     * Also text; the tests expect the updater's byte count written as a decimal string.
     */
    private String updateSize;
    private String updateVersion;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public String getDelayCheck() {
        return delayCheck;
    }

    public void setDelayCheck(String delayCheck) {
        this.delayCheck = delayCheck;
    }

    public List<String> getReleaseNotesUrl() {
        return releaseNotesUrl;
    }

    public void setReleaseNotesUrl(List<String> releaseNotesUrl) {
        this.releaseNotesUrl = releaseNotesUrl;
    }

    public List<String> getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(List<String> updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateCrc() {
        return updateCrc;
    }

    public void setUpdateCrc(String updateCrc) {
        this.updateCrc = updateCrc;
    }

    public String getUpdateSize() {
        return updateSize;
    }

    public void setUpdateSize(String updateSize) {
        this.updateSize = updateSize;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }
}
