package app.ads;

/**
 * Show events of an app-open ad or a rewarded interstitial.
 */
final class ConvertClickListener extends FullScreenStateCallback {
    ConvertClickListener(AppOpenAdItem owner) {
        super(owner);
    }

    ConvertClickListener(int kind, RewardedInterstitialAdItem owner) {
        super(owner);
    }
}
