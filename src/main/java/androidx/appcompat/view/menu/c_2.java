package androidx.appcompat.view.menu;

import app.ads.InterstitialAdItem;

/**
 * Base of the interstitial show controllers: f() decides whether an ad may be shown, l() gets the
 * ready ad (or null) with that decision. The two switches are set by the placements that want
 * rate limiting and show counting.
 */
public abstract class c_2 {
    protected boolean throttleEnabled;
    protected boolean countEnabled;

    public abstract boolean f();

    public abstract void l(InterstitialAdItem interstitialAdItem, boolean allowed);

    public final void enableThrottle() {
        this.throttleEnabled = true;
    }

    public final void enableCount() {
        this.countEnabled = true;
    }

    public final boolean isThrottleEnabled() {
        return this.throttleEnabled;
    }
}
