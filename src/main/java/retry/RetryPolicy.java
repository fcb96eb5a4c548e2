/*
 * Response parser that reads the whole body into a buffer and decodes it as text. Body reads that
 * fail are retried on the same stream until the allowed number of failures is reached, and then
 * the result is null.
 */
package retry;

import http.fetch.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Reads a text response. A read that breaks off is tried again on the remaining stream up to
 * maxAttempts times before the response is given up as null.
 */
public final class RetryPolicy implements ResponseParser {
    private final int maxAttempts;

    public RetryPolicy(int maxAttempts) {
        // Values below 1 are raised to 1, so at least one read is always attempted.
        this.maxAttempts = Math.max(1, maxAttempts);
    }

    @Override
    public Object parse(InputStream resStream, String encoding) {
        if (resStream == null) {
            return null;
        }
        try {
            // Only a gzip content encoding is unwrapped; any other encoding is read as raw bytes.
            InputStream in = "gzip".equalsIgnoreCase(encoding) ? new GZIPInputStream(resStream) : resStream;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int failures = 0;
            while (true) {
                int n;
                try {
                    n = in.read(buffer);
                } catch (IOException e) {
                    // Failures add up over the whole body and are not reset by good reads; with
                    // maxAttempts 3, the third failed read returns null.
                    if (++failures >= maxAttempts) {
                        return null;
                    }
                    continue;
                }
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
