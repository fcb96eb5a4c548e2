package request;

/**
 * Progress of an unlock or download that needs a reward first: onStatusChanged(2) means granted.
 */
public interface DownloadCallback {
    void onStart();

    void onStatusChanged(int status);
}
