/*
 * Turns a response body stream and its content encoding into a result object.
 */
package http.fetch;

import java.io.InputStream;

public interface ResponseParser {
    Object parse(InputStream resStream, String encoding);
}
