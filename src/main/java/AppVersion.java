/**
 * The version of this client, as it is sent to the service.
 */
public enum AppVersion {
    /**
     * The only version. Its type is the protocol's product name key, and its number is the client
     * version.
     */
    CURRENT(BackendProtocol.ResponseKeys.PRODUCT_NAME, "1.0.0");

    private final String versionType;
    private final String versionNumber;

    private AppVersion(String versionType, String versionNumber) {
        this.versionType = versionType;
        this.versionNumber = versionNumber;
    }

    public String getVersionType() {
        return versionType;
    }

    public String getVersionNumber() {
        return versionNumber;
    }
}
