package com.quavolio.evsato.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version an app store lists for a package. The store's address is the system property
 * "evsato.store.url" (a base URL ending in "/"), else the public store.
 */
public class VersionUtil {

    public static final String PROPERTY = "evsato.store.url";

    private static final String DEFAULT_URL = "https://play.google.com/";

    // The details page shows the version either as an itemprop or inside its embedded data.
    private static final Pattern[] VERSION_PATTERNS = {
            Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([0-9][0-9.()]*)\\s*<"),
            Pattern.compile("\\[\\[\\[\"([0-9]+(?:\\.[0-9]+)+(?:\\([0-9]+\\))?)\"\\]\\]")
    };

    /**
     * Blocking; call it off the UI thread. Returns null when the page can't be read or shows no
     * version.
     */
    public static String getStoreVersion(String packageName) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) base = DEFAULT_URL;
        if (!base.endsWith("/")) base = base + "/";

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + "store/apps/details?id=" + packageName + "&hl=en").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            }
            String html = out.toString("UTF-8");

            for (Pattern p : VERSION_PATTERNS) {
                Matcher m = p.matcher(html);
                if (m.find()) return m.group(1).trim();
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
