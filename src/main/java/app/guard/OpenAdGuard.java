package app.guard;

import android.app.Activity;

import ad.settings.AdSettings;
import app.util.ActivityTracker;

import com.prisario.appwall.GalleVioActivity;

/**
 * Keeps the app-open ad away while another full-screen ad or the gift screen is up.
 */
public final class OpenAdGuard {
    private OpenAdGuard() {
    }

    public static boolean isActive() {
        if (AdSettings.getShowingCount() > 0) {
            return true;
        }
        Activity top = ActivityTracker.getInstance().getTopActivity();
        return top instanceof GalleVioActivity;
    }
}
