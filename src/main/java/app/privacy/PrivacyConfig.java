/*
 * Holds settings for the privacy policy screen: asset file names and URLs in a default and a
 * Chinese variant, a title with its color, and background values. getFileName and getUrl pick the
 * Chinese variant only when an application is tracked and ToastUtil.isChineseLocale reports true
 * for it.
 */
package app.privacy;

import app.util.ActivityTracker;
import app.util.ToastUtil;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public final class PrivacyConfig {
    private String fileName;
    private String fileNameCn;
    /**
     * Both URLs stay null until setUrl and setUrlCn are called, so until then getUrl returns null.
     */
    private String url;
    private String urlCn;
    private String background;
    private Drawable backgroundDrawable;
    private int titleColor;
    private int backgroundColor;

    public PrivacyConfig() {
        this.fileName = "AppPrivacy.html";
        this.fileNameCn = "AppPrivacy_cn.html";
        this.titleColor = -1;
        this.backgroundColor = -570425344;
    }

    public final String getFileName() {
        Application application = ActivityTracker.getInstance().getApplication2();
        return application != null && ToastUtil.isChineseLocale(application) ? this.fileNameCn : this.fileName;
    }

    public final String getUrl() {
        Application application = ActivityTracker.getInstance().getApplication2();
        return application != null && ToastUtil.isChineseLocale(application) ? this.urlCn : this.url;
    }

    /**
     * The title is stored in the field named background, which is separate from backgroundDrawable
     * and backgroundColor.
     */
    public final String getTitle() {
        return this.background;
    }

    public final int getTitleColor() {
        return this.titleColor;
    }

    public final Drawable getBackground() {
        return this.backgroundDrawable;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final void setTitle(String title) {
        this.background = title;
    }

    /**
     * Restores the constructor's value -1.
     */
    public final void resetTitleColor() {
        this.titleColor = -1;
    }

    public final void setUrl() {
        this.url = "https://policy.example/ringtone/AppPrivacy.html";
    }

    public final void setUrlCn() {
        this.urlCn = "https://policy.example/ringtone/AppPrivacy_cn.html";
    }

    /**
     * backgroundDrawable and backgroundColor are independent, so setting one leaves the other
     * unchanged.
     */
    public final void setBackground(ColorDrawable background) {
        this.backgroundDrawable = background;
    }

    public final void useBlackBackground() {
        this.backgroundColor = -16777216;
    }
}
