package app.common;

import ad.exit.NativeExitController;
import app.ads.InterstitialAdItem;

/**
 * The exit step waiting behind a dialog: the controller that ends the flow and the interstitial it
 * may still show (null when none).
 */
public class ExitPair {
    public final NativeExitController exitController;
    public final InterstitialAdItem adItem;

    public ExitPair(NativeExitController exitController, InterstitialAdItem adItem) {
        this.exitController = exitController;
        this.adItem = adItem;
    }
}
