/*
 * Backs the search results list by keeping the full audio list, a copy filtered by the current
 * keyword, and the selected audio. setData and filter rebuild the filtered copy and redraw every
 * row. selectItem and refreshItem look an audio up in the filtered copy and queue a FolderPayload,
 * so only that row's play state is redrawn. A bind with no payloads draws a whole row, with skin
 * and highlighted keyword, while a payload bind only updates the play indicators.
 */
package com.prisario.ringtone.activity;

import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AudioViewHolder;
import app.editor.PlayerManager;
import payload.FolderPayload;
import app.skin.AdsManager;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import tool.music.ringtonemaker.R;

final class SearchAdapter extends RecyclerView.Adapter {
    private List allAudios;
    private ArrayList filteredAudios;
    final SearchActivity activity;
    private String keyword;
    private LayoutInflater inflater;
    private int highlightColor;
    /**
     * -1 means no row of the filtered list is selected.
     */
    private int selectedPosition = -1;
    private Audio selectedAudio;

    public SearchAdapter(SearchActivity helper, LayoutInflater factory) {
        activity = helper;
        inflater = factory;
        filteredAudios = new ArrayList();
        highlightColor = AdsManager.getInstance().getCurrentTheme().j();
    }

    public final void refreshItem(Audio audio, boolean isPlaying, boolean isLoading) {
        int findIndexOf;
        // An audio that the current keyword hides is not in the filtered list, so no row gets an
        // update for it.
        if (getItemCount() > 0 && (findIndexOf = filteredAudios.indexOf(audio)) != -1) {
            notifyItemChanged(findIndexOf, new FolderPayload(true, isPlaying, isLoading));
        }
    }

    public final void setData(List audios) {
        allAudios = audios;
        // Reapplies the last keyword so new data stays filtered. Before the first filter call the
        // keyword is null, and filter turns it into an empty string, which every title contains.
        filter(keyword);
    }

    public final void filter(String query) {
        keyword = query == null ? "" : query;
        filteredAudios.clear();
        if (allAudios != null) {
            for (Audio audio : (List<Audio>) allAudios) {
                // The query is compared as given against a title lowercased in the root locale, so
                // it must already be lowercase to match: "love" finds "Love Song", but "Love" does
                // not.
                if (audio.getTitle().toLowerCase(Locale.ROOT).contains(keyword)) {
                    filteredAudios.add(audio);
                }
            }
        }
        notifyDataSetChanged();
    }

    public final void selectItem(Audio audio) {
        // The previous audio's row, found again in the current list, is unselected before the new
        // index is looked up, so at most one row shows as selected.
        int previous = selectedAudio == null ? -1 : filteredAudios.indexOf(selectedAudio);
        selectedAudio = audio;
        if (previous != -1) {
            notifyItemChanged(previous, new FolderPayload(false, true, false));
        }
        if (getItemCount() > 0) {
            // The position is taken within the filtered list, so an audio hidden by the keyword
            // leaves selectedPosition at -1 and no new row is redrawn.
            selectedPosition = filteredAudios.indexOf(audio);
        } else {
            selectedPosition = -1;
        }
        if (selectedPosition != -1) {
            PlayerManager playerManager = PlayerManager.getInstance();
            // Marks the new row as current, with the player's present stopped and playing state.
            notifyItemChanged(selectedPosition, new FolderPayload(true, playerManager.isStopped(), playerManager.isPlaying()));
        }
    }

    @Override
    public final int getItemCount() {
        return AppHelpers.sizeOf(filteredAudios);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(inflater.inflate(R.layout.fragment_audio_item, parent, false), activity, activity.searchType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder viewHolder = (AudioViewHolder) holder;
        AdsManager.getInstance().applySkin(viewHolder.itemView);
        viewHolder.bind((Audio) filteredAudios.get(position), keyword, highlightColor);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        AudioViewHolder viewHolder = (AudioViewHolder) holder;
        // An empty payload list asks for a full rebind. Entries that are not a FolderPayload are
        // skipped.
        if (payloads.isEmpty()) {
            AdsManager.getInstance().applySkin(viewHolder.itemView);
            viewHolder.bind((Audio) filteredAudios.get(position), keyword, highlightColor);
            return;
        }
        Iterator iterator = payloads.iterator();
        while (iterator.hasNext()) {
            Object payload = iterator.next();
            if (payload instanceof FolderPayload) {
                FolderPayload folderPayload = (FolderPayload) payload;
                viewHolder.updatePlayState(folderPayload.isCurrent, folderPayload.isStopped, folderPayload.isPlaying);
            }
        }
    }
}
