package app.downloader;

/**
 * Hears the downloads of {@link DownloadQueue}. The key is a file's url or, for a group, its name;
 * result 0 means done and 1 failed or cancelled. Listeners use either name of the start and finish
 * callbacks.
 */
public interface DownloadListener {
    void onDownloadProgress(String key, long progress, long total);

    default void onDownloadStarted(String key) {
        onDownloadStart(key);
    }

    default void onDownloadStart(String key) {
    }

    default void onDownloadFinished(int result, String key) {
        onDownloadResult(result, key);
    }

    default void onDownloadResult(int result, String key) {
    }
}
