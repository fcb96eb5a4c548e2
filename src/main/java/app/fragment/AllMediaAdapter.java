/*
 * Shows MediaEntry rows in a RecyclerView. setItems copies a caller's list into the adapter's own
 * list and redraws every row. onCreateViewHolder inflates a row and hands it the current item
 * listener and selector, and onBindViewHolder passes the entry at a position to the holder's bind.
 */
package app.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.callback.DialogCallback;
import app.entity.MediaEntry;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import tool.music.ringtonemaker.R;

public final class AllMediaAdapter extends RecyclerView.Adapter {
    private final Context context;
    private MediaEntryListener itemListener;
    /**
     * The adapter's own copy of the entries. Later changes to the caller's list do not reach the
     * adapter until setItems runs again.
     */
    private final ArrayList items = new ArrayList();
    private final DialogCallback selector;

    public AllMediaAdapter(Context context, DialogCallback dialogCallback) {
        this.context = context;
        this.selector = dialogCallback;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MediaEntryViewHolder mediaEntryViewHolder = (MediaEntryViewHolder) viewHolder;
        // Positions outside the list leave the holder as it was instead of throwing.
        if (i >= 0 && i < getItemCount()) {
            mediaEntryViewHolder.bind((MediaEntry) this.items.get(i));
        }
    }

    @Override
    public final int getItemCount() {
        return android.support.v4.media.session.AppHelpers.sizeOf(this.items);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.layout_item_media_all, viewGroup, false);
        MediaEntryViewHolder mediaEntryViewHolder = new MediaEntryViewHolder(inflate);
        // The listener and selector are handed over only here, so setItemListener must run before
        // rows are created; holders built earlier keep the old value.
        mediaEntryViewHolder.setListener(this.itemListener);
        mediaEntryViewHolder.setSelector(this.selector);
        return mediaEntryViewHolder;
    }

    public final void setItems(CopyOnWriteArrayList list) {
        ArrayList arrayList = this.items;
        arrayList.clear();
        if (android.support.v4.media.session.AppHelpers.sizeOf(list) > 0) {
            arrayList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public final void setItemListener(MediaEntryListener mediaEntryListener) {
        this.itemListener = mediaEntryListener;
    }
}
