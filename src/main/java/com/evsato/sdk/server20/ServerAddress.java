package com.evsato.sdk.server20;

/**
 * The one setting for the servers' address: the Java system property "evsato.server.url" (a base
 * URL ending in "/"), else the service's default. ApiServer20, app.server.api.ServerApi and the
 * upgrade client all resolve their paths against it, so a run or a test points all three at one
 * server, e.g. -Devsato.server.url=http://127.0.0.1:8080/ .
 */
public class ServerAddress {
    public static final String PROPERTY = "evsato.server.url";

    private static final String DEFAULT_URL = "https://api.service.example/";

    public static String getBaseUrl() {
        String url = System.getProperty(PROPERTY);
        if (url == null || url.isEmpty()) {
            return DEFAULT_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
