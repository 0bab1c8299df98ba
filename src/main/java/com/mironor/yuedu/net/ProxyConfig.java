/*
 * Holds a proxy host and port and can read them from the http.proxyHost and http.proxyPort system
 * properties.
 */
package com.mironor.yuedu.net;

/**
 * The proxy from the system setting (http.proxyHost, http.proxyPort), if one is set.
 */
public class ProxyConfig {
    private final String host;
    private final int port;

    public ProxyConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * An unset or empty host gives null. A missing port defaults to 80, and a port that is not a
     * number gives null rather than an exception.
     */
    public static ProxyConfig fromSystem() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.length() == 0) {
            return null;
        }
        try {
            return new ProxyConfig(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
