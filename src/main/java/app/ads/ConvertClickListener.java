package app.ads;

/**
 * Show events of an app-open ad (kind 0) or a rewarded interstitial (kind 1).
 */
final class ConvertClickListener extends FullScreenStateCallback {
    final int kind;

    ConvertClickListener(AppOpenAdItem owner) {
        super(owner);
        this.kind = 0;
    }

    ConvertClickListener(int kind, RewardedInterstitialAdItem owner) {
        super(owner);
        this.kind = kind;
    }
}
