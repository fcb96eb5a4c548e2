/*
 * Resolves one base address from a Properties object or a Map and builds the wall's request
 * addresses from it. The address is chosen once in the constructor; isValid tells whether it is an
 * http or https address. Tag and version are URL-encoded before they are appended.
 */
package app.gift;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

/**
 * Address of one app wall, read from its properties file: "url.<region>" or else "url". Requests
 * go to <url>/version and <url>/list.
 */
public final class WallUrlConfig {
    private final String baseUrl;

    public WallUrlConfig(Object properties, String region) {
        this.baseUrl = pick(properties, region);
    }

    /**
     * Any other source type, null included, gives null, so pick falls back to "url" and then
     * returns null.
     */
    private static String get(Object properties, String key) {
        if (properties instanceof Properties) {
            return ((Properties) properties).getProperty(key);
        }
        if (properties instanceof Map) {
            Object value = ((Map) properties).get(key);
            return value == null ? null : value.toString();
        }
        return null;
    }

    private static String pick(Object properties, String region) {
        String url = region != null ? get(properties, "url." + region) : null;
        if (url == null || url.trim().isEmpty()) {
            url = get(properties, "url");
        }
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public final boolean isValid() {
        return baseUrl != null && (baseUrl.startsWith("http://") || baseUrl.startsWith("https://"));
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final String getVersionUrl(String tag) {
        return baseUrl + "/version?tag=" + encode(tag);
    }

    public final String getListUrl(String tag, String version) {
        return baseUrl + "/list?tag=" + encode(tag) + "&version=" + encode(version);
    }

    /**
     * null is encoded as an empty value; an encoding failure also yields an empty string.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
