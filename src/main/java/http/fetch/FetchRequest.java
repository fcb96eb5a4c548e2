/*
 * Holds a URL, its timeouts and a ResponseParser. readResponse parses the body only for HTTP 200
 * and returns null otherwise. An IOException while reading or parsing the body also yields null,
 * and the stream is always closed.
 */
package http.fetch;


import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class FetchRequest {
    protected final ResponseParser parser;
    protected String url;
    protected int connectTimeout, readTimeout;

    public FetchRequest(String url, int connectTimeout, int readTimeout, ResponseParser resParser) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        parser = resParser;
    }

    public final Object readResponse(HttpURLConnection conn) throws IOException {
        // An IOException from getResponseCode is not caught here and reaches the caller.
        if (conn.getResponseCode() == 200) {
            InputStream resStream = null;
            try {
                resStream = conn.getInputStream();
                return parser.parse(resStream, conn.getContentEncoding());
            } catch (IOException e) {
            } finally {
                com.airbnb.lottie.CommonHelpers.closeQuietly(resStream);
            }
        }
        return null;
    }
}
