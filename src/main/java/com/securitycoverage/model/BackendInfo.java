/*
 * Holds the three strings of a director answer. Example reads only gatewayUrl and installs it in
 * TransactionType.REGULAR.
 */
package com.securitycoverage.model;

/**
 * Where the director sends an account: its storage gateway and its file-system browser.
 */
public class BackendInfo {

    private String gatewayUrl;
    private String fsBrowserHost;
    /**
     * Kept as text; Integer.parseInt throws NumberFormatException when it is not a number.
     */
    private String fsBrowserPort;

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public String getFsBrowserHost() {
        return fsBrowserHost;
    }

    public void setFsBrowserHost(String fsBrowserHost) {
        this.fsBrowserHost = fsBrowserHost;
    }

    public String getFsBrowserPort() {
        return fsBrowserPort;
    }

    public void setFsBrowserPort(String fsBrowserPort) {
        this.fsBrowserPort = fsBrowserPort;
    }
}
