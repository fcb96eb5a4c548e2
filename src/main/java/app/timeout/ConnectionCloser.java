package app.timeout;

import java.net.HttpURLConnection;

/**
 * Runnable that passes its HttpURLConnection to CommonHelpers.disconnectQuietly when run.
 */
public final class ConnectionCloser implements Runnable {
    private final HttpURLConnection connection;
    @Override
    public final void run() {
        com.airbnb.lottie.CommonHelpers.disconnectQuietly(connection);
    }

    public ConnectionCloser(HttpURLConnection connection) {
        this.connection = connection;
    }
}
