package app.ads;

import ad.settings.AdSettings;
import app.config.DeviceIds;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Drives a full-screen ad's state from the SDK's show events: shown opens it, dismissed or a
 * failed show closes it. The showing flag is cleared whenever the ad leaves the screen.
 */
abstract class FullScreenStateCallback extends FullScreenContentCallback {
    final BaseAd owner;

    FullScreenStateCallback(BaseAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        DeviceIds.setAdShowing(true);
        AdSettings.onAdShown();
        owner.notifyOpened();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        DeviceIds.setAdShowing(false);
        AdSettings.onAdHidden();
        owner.notifyClosed();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        DeviceIds.setAdShowing(false);
        owner.notifyClosed();
    }
}
