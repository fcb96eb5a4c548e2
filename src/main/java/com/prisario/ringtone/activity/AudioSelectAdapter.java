/*
 * Shows a keyword-filtered list of Audio items and marks one chosen item. setData stores the full
 * list and the chosen audio, then reruns filter with the last keyword. filter rebuilds
 * filteredList, recomputes selectedIndex and refreshes every row. onBindViewHolder reads
 * filteredList, keyword, textColor and selectedIndex together, and only filter keeps the list and
 * the index in step.
 */
package com.prisario.ringtone.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.skin.AdsManager;

import tool.music.ringtonemaker.R;

final class AudioSelectAdapter extends RecyclerView.Adapter {
    final AudioSelectForTrimActivity activity;
    private List audioList;
    private LayoutInflater inflater;
    private ArrayList filteredList;
    private String keyword;
    private Audio selectedAudio;
    int textColor;
    /**
     * Position of selectedAudio inside filteredList, or -1 when no audio is chosen or the chosen
     * one is filtered out.
     */
    int selectedIndex = -1;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioSelectItemHolder viewHolder = (AudioSelectItemHolder) holder;
        AdsManager.getInstance().applyTo(viewHolder.itemView);
        // Only the row whose position equals selectedIndex is bound as selected, and the current
        // keyword goes along with it.
        viewHolder.bind((Audio) this.filteredList.get(position), this.keyword, this.textColor, this.selectedIndex == position);
    }

    public AudioSelectAdapter(AudioSelectForTrimActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
        this.filteredList = new ArrayList<>();
        // The theme colour is read once here, so rows keep it until a new adapter is built.
        this.textColor = AdsManager.getInstance().getTheme().getThemeColor();
    }

    public final void setData(List audioList, Audio selectedAudio) {
        this.audioList = audioList;
        this.selectedAudio = selectedAudio;
        // Reapplying the stored keyword keeps an active search in place when new data arrives.
        filter(this.keyword);
    }

    public final void filter(String keyword) {
        if (keyword == null) {
            // A null keyword is treated as no keyword, which keeps every title.
            keyword = "";
        }
        this.keyword = keyword;
        this.filteredList.clear();
        List list = this.audioList;
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Audio audio = (Audio) it.next();
                // Titles are lowercased with Locale.ROOT before the substring test, and the
                // keyword is used as given.
                if (audio.getTitle().toLowerCase(Locale.ROOT).contains(this.keyword)) {
                    this.filteredList.add(audio);
                }
            }
        }
        Audio selectedAudio = this.selectedAudio;
        // indexOf compares with equals. If the chosen audio is not in the filtered list, the
        // result is -1 and no row is selected.
        this.selectedIndex = selectedAudio != null ? this.filteredList.indexOf(selectedAudio) : -1;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return android.support.v4.media.session.AppHelpers.sizeOf(this.filteredList);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.activity_audio_select_for_trim_item, parent, false);
        AudioSelectForTrimActivity activity = this.activity;
        return new AudioSelectItemHolder(activity, view);
    }
}
