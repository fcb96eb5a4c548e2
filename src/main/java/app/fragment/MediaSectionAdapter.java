/*
 * Feeds grouped media to SectionedAdapter. sectionKeys holds the group titles in display order,
 * and sectionItems maps each title to its MediaItem list. Group and child lookups go through the
 * key at a group index. Each child holder is created with the listener and selector set at that
 * time.
 */
package app.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.callback.DialogCallback;
import model.MediaItem;
import app.section.SectionedAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tool.music.ringtonemaker.R;

public final class MediaSectionAdapter extends SectionedAdapter {
    private final Context context;
    private MediaItemListener listener;
    private final HashMap sectionItems = new HashMap();
    private final ArrayList sectionKeys = new ArrayList();
    private final DialogCallback selector;

    public MediaSectionAdapter(Context context, DialogCallback dialogCallback) {
        this.context = context;
        this.selector = dialogCallback;
    }

    @Override
    protected final int getChildCount(int i) {
        return android.support.v4.media.session.AppHelpers.sizeOf((Collection) this.sectionItems.get(this.sectionKeys.get(i)));
    }

    @Override
    public final int getGroupCount() {
        return this.sectionKeys.size();
    }

    @Override
    protected final String getGroupTitle(int i) {
        return (String) this.sectionKeys.get(i);
    }

    @Override
    protected final void onBindChildViewHolder(RecyclerView.ViewHolder viewHolder, int i, int i2) {
        MediaItemViewHolder mediaItemViewHolder = (MediaItemViewHolder) viewHolder;
        List list = (List) this.sectionItems.get(this.sectionKeys.get(i));
        // A missing list or a child index past its end leaves the holder unbound, keeping its
        // previous content.
        if (list != null && i2 < list.size()) {
            mediaItemViewHolder.bind((MediaItem) list.get(i2));
        }
    }

    @Override
    protected final MediaItemViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.layout_item_fragment_media, viewGroup, false);
        MediaItemViewHolder mediaItemViewHolder = new MediaItemViewHolder(inflate);
        mediaItemViewHolder.setListener(this.listener);
        mediaItemViewHolder.setSelector(this.selector);
        return mediaItemViewHolder;
    }

    public final void setData(List list, Map map) {
        // With a selector whose shouldRefresh returns false, the call changes nothing, not even a
        // redraw.
        if (this.selector == null || this.selector.shouldRefresh()) {
            ArrayList arrayList = this.sectionKeys;
            arrayList.clear();
            HashMap hashMap = this.sectionItems;
            hashMap.clear();
            int keyCount = android.support.v4.media.session.AppHelpers.sizeOf(list);
            int mapSize = map == null ? 0 : map.size();
            // Data is only taken when the key list is non-empty and its size equals the map's.
            // Only the counts are compared, so 3 keys with a 2-entry map leave the adapter empty,
            // yet still redrawn.
            if (keyCount != 0 && keyCount == mapSize) {
                arrayList.addAll(list);
                hashMap.putAll(map);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Only holders created after this call receive the listener.
     */
    public final void setListener(MediaItemListener mediaItemListener) {
        this.listener = mediaItemListener;
    }
}
