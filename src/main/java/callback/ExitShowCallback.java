package callback;

import ad.exit.NativeExitController;
import app.ads.InterstitialAdItem;
import app.common.ExitPair;

/**
 * The exit step the rate dialog runs when it closes.
 */
public final class ExitShowCallback extends ExitPair {
    public ExitShowCallback(NativeExitController exitController, InterstitialAdItem adItem) {
        super(exitController, adItem);
    }
}
