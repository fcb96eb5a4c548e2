/*
 * Callback that ActivityTracker.init runs with the resolved Application.
 */
package app.util;

import android.app.Application;

public interface AppInitCallback {
    void onAppInit(Application application);
}
