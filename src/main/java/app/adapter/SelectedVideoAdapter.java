/*
 * Shows an ordered list of chosen media items, one SelectedVideoViewHolder per item, and lets
 * callers add, reorder and remove them. Items are matched by path: addVideo skips an item whose
 * path is already present, and indexOf returns the row holding that path. Each row sends its
 * clicks to the shared OnItemClickListener. A move whose index is not below the item count is
 * reported through OnMoveFailedListener instead of being made.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ffmpegtrimlib.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Iterator;

import tool.music.ringtonemaker.R;

import model.MediaItem;

public final class SelectedVideoAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Created once and returned as-is by getVideos, so changes made from outside show up here.
     */
    private final ArrayList videos;
    private OnMoveFailedListener moveFailedListener;
    private OnItemClickListener listener;

    public SelectedVideoAdapter(Context context) {
        this.context = context;
        this.videos = new ArrayList();
    }

    public final ArrayList getVideos() {
        return this.videos;
    }

    /**
     * Linear scan by path; returns -1 for a null item or an empty list.
     */
    public final int indexOf(MediaItem mediaItem) {
        if (mediaItem == null) {
            return -1;
        }
        if (AppHelpers.sizeOf(this.videos) == 0) {
            return -1;
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (mediaItem.getPath().equals(((MediaItem) this.videos.get(i)).getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the upper bound is checked against the item count. Moving 0 to 2 in [A, B, C] removes A
     * to give [B, C], then inserts it at 2 to give [B, C, A].
     */
    public final void moveItem(int i, int i2) {
        if (i < getItemCount() && i2 < getItemCount()) {
            notifyItemMoved(i, i2);
            MediaItem mediaItem = (MediaItem) this.videos.get(i);
            this.videos.remove(mediaItem);
            this.videos.add(i2, mediaItem);
        } else if (this.moveFailedListener != null) {
            this.moveFailedListener.onMoveFailed();
        }
    }

    @Override
    public final int getItemCount() {
        return AppHelpers.sizeOf(this.videos);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each holder gets the listener that is set when the holder is created, so
        // setItemClickListener has to run before rows are created for them to report clicks.
        return new SelectedVideoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_item_selected_video, viewGroup, false), this.listener);
    }

    public final void removeItem(int i) {
        if (i < this.videos.size()) {
            MediaItem mediaItem = (MediaItem) this.videos.get(i);
            notifyItemRemoved(i);
            // Rows after the removed one are marked changed so they rebind with their new
            // positions.
            notifyItemRangeChanged(i, getItemCount());
            this.videos.remove(mediaItem);
        }
    }

    public final void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public final void setMoveFailedListener(OnMoveFailedListener onMoveFailedListener) {
        this.moveFailedListener = onMoveFailedListener;
    }

    public final void addVideo(MediaItem mediaItem) {
        // z records whether an item with the same path is already in the list.
        boolean z;
        if (mediaItem == null) {
            z = false;
        } else if (AppHelpers.sizeOf(this.videos) == 0) {
            z = false;
        } else {
            Iterator it = this.videos.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (mediaItem.getPath().equals(((MediaItem) it.next()).getPath())) {
                        z = true;
                        break;
                    }
                } else {
                    z = false;
                    break;
                }
            }
        }
        // Null items and items with a duplicate path are dropped; the add sends no notification,
        // so callers refresh the view themselves.
        if (!z && mediaItem != null) {
            this.videos.add(mediaItem);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Binds only when the list and the item are non-empty and the holder is a
        // SelectedVideoViewHolder.
        if (!ObjectUtils.isEmpty(this.videos) && !ObjectUtils.isEmpty(this.videos.get(i)) && (holder instanceof SelectedVideoViewHolder)) {
            ((SelectedVideoViewHolder) holder).bindVideo((MediaItem) this.videos.get(i));
        }
    }
}
