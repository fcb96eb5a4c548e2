package app.wall.gift;

import android.app.Activity;

/**
 * Matches the activity that counts as the app's main screen.
 */
public interface ActivityMatcher {
    boolean matches(Activity activity);
}
