package app.ads;

/**
 * Show events of an interstitial.
 */
final class MixLayoutListener extends FullScreenStateCallback {
    MixLayoutListener(InterstitialAdItem owner) {
        super(owner);
    }
}
