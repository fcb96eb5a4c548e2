/*
 * Callback from media-picking dialogs to their host. The host reports the operation type and item
 * positions, and it receives selection, click, directory-change and reset events. The default
 * methods are alternate names that forward to the abstract ones, so an implementer needs only the
 * abstract set.
 */
package app.dialog.callback;

import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Map;

import model.MediaItem;

public interface DialogCallback {
    String getOperationType();

    int getItemPosition(MediaItem item);

    void onVideoSelected(MediaItem item, int[] values, Drawable drawable);

    void onVideoFileClick(MediaItem item);

    void onDirectoryChanged(Map map, List list, String text);

    boolean hasMedia();

    void onSelectionReset();

    /** "type_single" or "type_multiple". */
    default String getSelectMode() {
        // Returns getOperationType() unchanged.
        return getOperationType();
    }

    /** The item's place among the selected ones, or -1. */
    default int getSelectedIndex(MediaItem item) {
        // Forwards to getItemPosition, so the result is whatever the implementer returns there.
        return getItemPosition(item);
    }

    /**
     * Forwards to onVideoFileClick.
     */
    default void onMediaClick(MediaItem item) {
        onVideoFileClick(item);
    }

    /**
     * The array and drawable go through untouched as the values and drawable arguments of
     * onVideoSelected.
     */
    default void onMediaSelect(MediaItem item, int[] location, Drawable drawable) {
        onVideoSelected(item, location, drawable);
    }

    /** Whether a grid should take new data now. */
    default boolean shouldRefresh() {
        // Always true unless an implementer overrides it.
        return true;
    }
}
