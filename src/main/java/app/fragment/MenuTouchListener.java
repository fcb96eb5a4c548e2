package app.fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.entity.MediaEntry;

/**
 * A tapped video folder opens its videos in the file grid, as one section named after the folder.
 */
final class MenuTouchListener extends MediaEntryListener {
    final VideoDirFragment fragment;

    MenuTouchListener(VideoDirFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    void onEntryClick(MediaEntry entry) {
        if (entry == null || this.fragment.selector == null) {
            return;
        }
        String name = entry.getName();
        List keys = new ArrayList();
        keys.add(name);
        HashMap map = new HashMap();
        map.put(name, new ArrayList(entry.getMediaList()));
        this.fragment.selector.onDirectoryChanged(map, keys, name);
    }
}
