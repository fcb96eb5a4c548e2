/*
 * Shows the shared EventBus audio list in a RecyclerView and refreshes single rows with payloads
 * instead of full rebinds. Progress and state updates find a row by the Audio's index in that
 * list. They are dropped when the list is empty or the item is absent. setPlayingAudio moves the
 * highlighted row: it clears the old row first, then marks the new one with the player's current
 * playing and prepared state.
 */
package com.prisario.ringtone.activity;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;

import app.adapter.AudioViewHolder;
import app.editor.EventBus;
import app.editor.PlayerManager;
import payload.FolderPayload;
import app.event.ProgressPayload;

import java.util.ArrayList;

import tool.music.ringtonemaker.R;

final class AudioConvertAdapter extends RecyclerView.Adapter {
    final AudioConvertActivity activity;
    private LayoutInflater inflater;
    /**
     * Row of the audio currently marked as playing, or -1 when none is marked.
     */
    private int selectedPosition = -1;
    private ArrayList audios;

    @Override 
    public final int getItemCount() {
        return android.support.v4.media.session.AppHelpers.sizeOf(this.audios);
    }

    public AudioConvertAdapter(AudioConvertActivity audioConvertActivity, LayoutInflater layoutInflater) {
        this.activity = audioConvertActivity;
        this.inflater = layoutInflater;
        this.audios = EventBus.getInstance().getAudioList();
    }

    @Override 
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AudioViewHolder(this.inflater.inflate(R.layout.fragment_audio_item, viewGroup, false), this.activity, 100);
    }

    @Override 
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((AudioViewHolder) holder).bind((Audio) this.audios.get(i), null, 0);
    }

    public final void updateProgress(int i, int i2, Audio audio) {
        int indexOf;
        int itemCount = getItemCount();
        if (itemCount > 0 && (indexOf = this.audios.indexOf(audio)) != -1) {
            notifyItemChanged(indexOf, new ProgressPayload(i2, i));
        }
    }

    public final void updateState(Audio audio, boolean z, boolean z2) {
        int indexOf;
        int itemCount = getItemCount();
        if (itemCount > 0 && (indexOf = this.audios.indexOf(audio)) != -1) {
            notifyItemChanged(indexOf, new FolderPayload(true, z, z2));
        }
    }

    public final void setPlayingAudio(Audio audio) {
        int i = this.selectedPosition;
        if (i != -1) {
            // The old row is reset before the index is replaced, so two rows are never left marked
            // at once.
            notifyItemChanged(i, new FolderPayload(false, true, false));
        }
        if (getItemCount() > 0) {
            // indexOf returns -1 when the audio is not in the list, which leaves no row marked.
            // When the list is empty, the previous index is kept.
            this.selectedPosition = this.audios.indexOf(audio);
        }
        int i2 = this.selectedPosition;
        if (i2 != -1) {
            PlayerManager playerManager = PlayerManager.getInstance();
            notifyItemChanged(i2, new FolderPayload(true, playerManager.isPlaying(), playerManager.isPrepared()));
        }
    }
}
