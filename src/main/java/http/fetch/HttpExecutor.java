/*
 * Resolves the request URL through ServerAddress, sends a GET with the request's timeouts and
 * returns the parsed result. Any exception yields null, and the connection is always disconnected.
 */
package http.fetch;

import app.common.ServerAddress;
import app.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpExecutor {

    public static Object execute(FetchRequest req) {
        HttpURLConnection conn = null;
        try {
            String url = ServerAddress.resolve(req.url);
            boolean debug = Logger.isInCompany;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(req.connectTimeout);
            conn.setReadTimeout(req.readTimeout);
            conn.connect();
            return req.readResponse(conn);
        } catch (Exception e) {
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }
}
