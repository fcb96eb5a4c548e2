package app.ads;

/**
 * Listener of one BaseAd. Calls arrive in state order: load result, ready (being shown), opened,
 * closed; a listener added late gets the call for the current state at once.
 */
public interface AdCallback {
    void onLoadResult(boolean success);

    void onAdReady();

    void onAdOpened();

    void onAdClosed();
}
