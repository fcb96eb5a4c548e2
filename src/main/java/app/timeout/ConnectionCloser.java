package app.timeout;

import java.net.HttpURLConnection;

/**
 * Runnable that passes its HttpURLConnection to a_2.l when run.
 */
public final class ConnectionCloser implements Runnable {
    private final HttpURLConnection connection;
    @Override
    public final void run() {
        com.airbnb.lottie.a_2.l(connection);
    }

    public ConnectionCloser(HttpURLConnection connection) {
        this.connection = connection;
    }
}
