/*
 * Backs the ringtone list. It holds all audios, a keyword-filtered copy that rows bind from, and
 * the selected audio. setData and filter rebuild filteredList and refresh every row.
 * updateItemState and selectAudio instead send FolderPayload partial updates, which
 * onBindViewHolder routes to RingtoneViewHolder.updatePlayIcon rather than rebinding the row.
 * Every position used in a notify call is an index into filteredList, so it must come from the
 * latest filter.
 */
package com.prisario.ringtone.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.adapter.BaseListAdapter;
import app.adapter.BaseViewHolder;
import app.editor.PlayerManager;
import payload.FolderPayload;

import tool.music.ringtonemaker.R;

final class RingtoneListAdapter extends BaseListAdapter {
    private String keyword;
    final RingtoneListActivity activity;
    private List audios = new ArrayList<>();
    private int selectedPosition = -1;
    private Audio selectedAudio;
    private LayoutInflater inflater;
    private ArrayList filteredList;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        // A non-empty payload list means a partial update. Only FolderPayload entries are applied,
        // and the title, artist and duration keep their earlier bind.
        if (!payloads.isEmpty()) {
            for (Object o : payloads) {
                if (o instanceof FolderPayload) {
                    FolderPayload payload = (FolderPayload) o;
                    ((RingtoneViewHolder) viewHolder).updatePlayIcon(payload.isCurrent, payload.isStopped, payload.isPlaying);
                }
            }
        } else {
            // With no payloads the row is bound in full through onBindItem.
            onBindItem(viewHolder, position);
        }
    }

    RingtoneListAdapter(RingtoneListActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        filteredList = new ArrayList<>();
    }

    @Override
    public final int getDataCount() {
        ArrayList filteredList = this.filteredList;
        return filteredList == null ? 0 : filteredList.size();
    }

    @Override
    public final void onBindItem(BaseViewHolder viewHolder, int position) {
        ((RingtoneViewHolder) viewHolder).bind((Audio) this.filteredList.get(position), this.keyword);
    }

    @Override
    public final BaseViewHolder onCreateItemHolder(ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.item_ringtone_list, parent, false);
        RingtoneListActivity activity = this.activity;
        return new RingtoneViewHolder(activity, view);
    }

    public final void updateItemState(Audio audio, boolean isPlaying, boolean canPlay) {
        if (this.getItemCount() > 0) {
            int indexOf = this.filteredList.indexOf(audio);
            // An audio that is filtered out or absent gives -1, and no row is touched.
            if (indexOf != -1) {
                // Only this row's play icon is repainted, with the given playing and ready flags.
                this.notifyItemChanged(indexOf, new FolderPayload(true, isPlaying, canPlay));
            }
        }
    }

    public final void setData(ArrayList audios) {
        // The list is kept by reference, and the current keyword is reapplied so a search survives
        // new data.
        this.audios = audios;
        filter(this.keyword);
    }

    public final void filter(String keyword) {
        if (keyword == null) {
            // A null keyword is treated as no keyword, so every title passes.
            keyword = "";
        }
        this.keyword = keyword;
        this.filteredList.clear();
        List list = this.audios;
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Audio audio = (Audio) it.next();
                // Titles are lowercased with Locale.ROOT, and the keyword is compared as given.
                if (audio.getTitle().toLowerCase(Locale.ROOT).contains(this.keyword)) {
                    this.filteredList.add(audio);
                }
            }
        }
        // selectedPosition is not recomputed here; only selectAudio sets it.
        this.notifyDataSetChanged();
    }

    /**
     * Moves the current marker. The old row gets (false, true, false), which updatePlayIcon shows
     * as the play image.
     */
    public final void selectAudio(Audio audio) {
        // The old position is looked up in the current filteredList, so an old selection that has
        // been filtered out gets no reset payload.
        int previous = this.selectedAudio == null ? -1 : this.filteredList.indexOf(this.selectedAudio);
        this.selectedAudio = audio;
        if (previous != -1) {
            this.notifyItemChanged(previous, new FolderPayload(false, true, false));
        }
        // Example: with filteredList [A, B, C], old selection A and new audio B, row 0 gets the
        // reset payload and row 1 gets the player's current state.
        this.selectedPosition = this.getItemCount() > 0 ? this.filteredList.indexOf(audio) : -1;
        if (this.selectedPosition != -1) {
            PlayerManager player = PlayerManager.getInstance();
            this.notifyItemChanged(this.selectedPosition, new FolderPayload(true, player.isPlaying(), player.isPrepared()));
        }
    }
}
