package app.dialog.callback;

import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Map;

import model.MediaItem;

/**
 * Hooks a dialog calls on its host to look up media items, report their changes and apply results.
 */
public interface DialogCallback {
    String getTitle();

    int indexOf(MediaItem item);

    void onItemChanged(MediaItem item, int[] values, Drawable drawable);

    void onItemClicked(MediaItem item);

    void apply(Map map, List list, String text);

    boolean isEnabled();
}
