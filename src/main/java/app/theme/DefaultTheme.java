/*
 * Supplies one theme's values to the e_2 contract: a primary color, fixed colors and drawables,
 * and a night-mode flag. Two instances are equal when their themeIndex matches, whatever their
 * color or night mode. ThemeManager builds its light and dark themes with indices 1 and -1.
 */
package app.theme;

import app.util.ActivityTracker;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.privacysandbox.ads.adservices.topics.e_2;

import tool.music.ringtonemaker.R;

public final class DefaultTheme extends e_2 {
    private int primaryColor;
    protected boolean nightMode;
    protected int themeIndex;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || DefaultTheme.class != obj.getClass()) {
            return false;
        }

        DefaultTheme other = (DefaultTheme) obj;
        return this.themeIndex == other.themeIndex;
    }

    /**
     * Leaves themeIndex 0, nightMode false and primaryColor 0, unlike the other constructor.
     */
    public DefaultTheme() {
    }

    public DefaultTheme(int themeIndex) {
        this.themeIndex = themeIndex;
        this.nightMode = false;
        this.primaryColor = -12075888;
    }

    @Override
    public final int j() {
        return this.primaryColor;
    }

    @Override
    public final int e() {
        return 228104344;
    }

    @Override
    public final int f() {
        return this.nightMode ? 855638016 : 872415231;
    }

    @Override
    public final Drawable h() {
        Application application = ActivityTracker.getInstance().getApplication2();
        // Requires that ActivityTracker already holds an application.
        return application.getResources().getDrawable(R.drawable.popup_menu_bg);
    }

    @Override
    public final ColorDrawable a() {
        // a and b return the same color, each call creating a new ColorDrawable.
        return new ColorDrawable(-13750726);
    }

    @Override
    public final ColorDrawable k() {
        return new ColorDrawable(0);
    }

    @Override
    public final ColorDrawable b() {
        return new ColorDrawable(-13750726);
    }

    @Override
    public final void l() {
    }

    @Override
    public final boolean o() {
        // o and p both report nightMode, which this class only ever sets to false.
        return this.nightMode;
    }

    @Override
    public final boolean p() {
        return this.nightMode;
    }

    public final void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }
}
