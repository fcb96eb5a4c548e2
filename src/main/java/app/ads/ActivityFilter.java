package app.ads;

import android.app.Activity;

/**
 * Decides whether an activity may show ads.
 */
public interface ActivityFilter {
    boolean accept(Activity activity);
}
