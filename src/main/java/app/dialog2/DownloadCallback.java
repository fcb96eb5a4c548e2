package app.dialog2;

/**
 * A download that waits behind a reward: startDownload begins it; onUnlocked is called once the
 * reward has been earned, and starts it.
 */
public interface DownloadCallback {
    void startDownload();

    default void onUnlocked() {
        startDownload();
    }
}
