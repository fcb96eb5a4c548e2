package ads;

import app.ads.AdCallback;

/**
 * Ad listener of the exit flows: the load result arrives as onAdStateChanged and the start of
 * showing as onAdLoaded.
 */
public interface AdListener extends AdCallback {
    void onAdStateChanged(boolean loaded);

    void onAdLoaded();

    @Override
    void onAdOpened();

    @Override
    void onAdClosed();

    @Override
    default void onLoadResult(boolean success) {
        onAdStateChanged(success);
    }

    @Override
    default void onAdReady() {
        onAdLoaded();
    }
}
