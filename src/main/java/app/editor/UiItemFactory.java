package app.editor;

import app.util.ActivityEvent;
import app.util.LifecycleEventListener;

/**
 * Clears the editor's leftovers (clipboard, temp clips) once the last activity is destroyed.
 */
public final class UiItemFactory implements LifecycleEventListener {
    @Override
    public final void onLifecycleEvent(ActivityEvent event) {
        // 6 is "activity destroyed"; the count was taken after the removal.
        if (event.getEventType() == 6 && event.getActivityCount() == 0) {
            ClipboardManager.getInstance().clear();
            RingtoneMaker.deleteTempFiles();
        }
    }
}
