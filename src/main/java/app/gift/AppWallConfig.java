/*
 * Holds the switches for the app wall, banner, interstitial and logging, plus a dialog interval
 * count. The constructor seeds them from a mode, and copyFrom or updateFrom can later overwrite
 * them field by field from another instance. The mode is final, and neither copy method touches
 * it, so a copy keeps its own toString behaviour. toJson writes the same switches under fixed
 * keys.
 */
package app.gift;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppWallConfig {
    private boolean logEnabled;
    private int dialogFirstIntervalCount;
    private boolean appWallEnabled;
    private boolean bannerEnabled;
    private boolean interstitialEnabled;
    /**
     * Set once in the constructor; afterwards only toString reads it.
     */
    public final int mode;

    /**
     * Both branches enable the app wall and turn off banner and interstitial. They differ only in
     * dialogFirstIntervalCount, which is 2 for mode 1 and 1 for any other mode. logEnabled keeps
     * its default of false.
     */
    public AppWallConfig(int type) {
        this.mode = type;
        if (type != 1) {
            this.appWallEnabled = true;
            this.bannerEnabled = false;
            this.interstitialEnabled = false;
            this.dialogFirstIntervalCount = 1;
            return;
        }
        this.appWallEnabled = true;
        this.bannerEnabled = false;
        this.interstitialEnabled = false;
        this.dialogFirstIntervalCount = 2;
    }

    public final void copyFrom(AppWallConfig source) {
        this.logEnabled = source.logEnabled;
        this.appWallEnabled = source.appWallEnabled;
        this.bannerEnabled = source.bannerEnabled;
        this.interstitialEnabled = source.interstitialEnabled;
        this.dialogFirstIntervalCount = source.dialogFirstIntervalCount;
    }

    public final String toString() {
        if (this.mode == 1) {
            return "TestAppWallConfigure{isLogEnabled=" + this.logEnabled + ", isAppWallEnable=" + this.appWallEnabled + "}";
        }
        return super.toString();
    }

    public final int getDialogFirstIntervalCount() {
        return this.dialogFirstIntervalCount;
    }

    public final boolean isAppWallEnabled() {
        return this.appWallEnabled;
    }

    /** Gifts may be offered in dialogs while the app wall is on. */
    public final boolean isGiftEnabled() {
        return this.appWallEnabled;
    }

    public final boolean isInterstitialEnabled() {
        return this.interstitialEnabled;
    }

    public final boolean isLogEnabled() {
        return this.logEnabled;
    }

    /**
     * Copies the same five fields as copyFrom; mode is not copied.
     */
    public final void updateFrom(AppWallConfig source) {
        this.appWallEnabled = source.appWallEnabled;
        this.logEnabled = source.logEnabled;
        this.bannerEnabled = source.bannerEnabled;
        this.interstitialEnabled = source.interstitialEnabled;
        this.dialogFirstIntervalCount = source.dialogFirstIntervalCount;
    }

    public final void disableLog() {
        this.logEnabled = false;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("isLogEnabled", this.logEnabled);
        json.put("isAppWallEnable", this.appWallEnabled);
        json.put("isBannerEnable", this.bannerEnabled);
        json.put("isInterstitialEnable", this.interstitialEnabled);
        // No field backs this key; it is always written as false.
        json.put("isGiftInListEnable", false);
        json.put("dialogFirstIntervalCount", this.dialogFirstIntervalCount);
        return json;
    }
}
