package app.common;

/**
 * The one place where the servers' base address is set. The code builds its URLs on the
 * "*.example" hosts; when the system property "ringtone.server.base" is set (for example
 * "http://127.0.0.1:8080"), such a URL is sent to that base instead, with the original host as the
 * first path segment: https://policy.example/a.html becomes http://127.0.0.1:8080/policy.example/a.html.
 */
public final class ServerAddress {
    public static final String PROPERTY = "ringtone.server.base";

    private ServerAddress() {
    }

    public static String getBase() {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.trim().isEmpty()) {
            return null;
        }
        base = base.trim();
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    public static String resolve(String url) {
        String base = getBase();
        if (base == null || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int pathStart = url.indexOf('/', hostStart);
        String host = pathStart < 0 ? url.substring(hostStart) : url.substring(hostStart, pathStart);
        String hostName = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        if (!hostName.endsWith(".example")) {
            return url;
        }
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        return base + "/" + hostName + rest;
    }
}
