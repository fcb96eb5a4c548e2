/*
 * Handles a tap on the header that shows every video at once. It groups the whole media library by
 * the name of each file's parent folder. It then hands the groups, their names and the "all" title
 * to the fragment's selector.
 */
package app.fragment;

import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import model.MediaItem;
import media.MediaManager;

import tool.music.ringtonemaker.R;

/**
 * The "all videos" header: opens every video in the file grid, one section per folder, in the
 * order the folders are first met.
 */
final class AllVideoClickListener implements View.OnClickListener {
    final VideoDirFragment fragment;

    AllVideoClickListener(VideoDirFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Without a selector there is nowhere to send the result, so the tap does nothing.
        if (this.fragment.selector == null) {
            return;
        }
        // Insertion order is kept, so the key list passed on follows the order in which each
        // folder first appears.
        LinkedHashMap<String, List> sections = new LinkedHashMap<>();
        List all = MediaManager.getInstance().getAllMedia();
        if (all != null) {
            for (Object item : all) {
                String path = ((MediaItem) item).getPath();
                File parent = path == null ? null : new File(path).getParentFile();
                // The key is the parent's bare name, so "/a/Camera/x.mp4" and "/b/Camera/y.mp4"
                // both land in "Camera". A null path or a path with no parent goes under "".
                String key = parent == null ? "" : parent.getName();
                List list = sections.get(key);
                if (list == null) {
                    list = new ArrayList();
                    sections.put(key, list);
                }
                list.add(item);
            }
        }
        this.fragment.selector.onDirectoryChanged(sections, new ArrayList(sections.keySet()), view.getContext().getString(R.string.all));
    }
}
