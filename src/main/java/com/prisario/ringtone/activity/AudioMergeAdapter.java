/*
 * Backs the reorderable merge list in AudioMergeActivity2 with the audio list taken from EventBus
 * when the adapter is built. BaseListAdapter drives row creation through createItem and filling
 * through bindItem. Play-state changes reach rows as FolderPayload partial updates, so only the
 * icon and indicator change. Drag moves arrive through onItemMove, which swaps entries and hands
 * the reordered list back to the activity. selectedPosition remembers the row last marked as
 * playing, so setPlayingAudio can reset it before marking the next one.
 */
package com.prisario.ringtone.activity;

import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;

import app.editor.EventBus;
import app.editor.PlayerManager;

import drag.AdapterDelegate;
import app.adapter.BaseListAdapter;
import app.adapter.BaseViewHolder;

import payload.FolderPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tool.music.ringtonemaker.R;

public final class AudioMergeAdapter extends BaseListAdapter implements AdapterDelegate {
    /**
     * List of Audio rows, read from EventBus once in the constructor; every index this adapter
     * uses refers to it.
     */
    final ArrayList audioList;
    final AudioMergeActivity2 activity;
    private LayoutInflater inflater;
    /**
     * Index of the row last marked as playing by setPlayingAudio, or -1 until one has been marked.
     */
    private int selectedPosition = -1;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i7, List list) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        // Non-empty payloads only refresh the play-state icon, without a full rebind. The full
        // bind uses the given index.
        if (!list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                // Payloads of other types are ignored. With several FolderPayloads, each is
                // applied in order, so the last one decides the shown state.
                if (next instanceof FolderPayload) {
                    FolderPayload folderPayload = (FolderPayload) next;
                    ((AudioMergeViewHolder) baseViewHolder).updatePlayState(folderPayload.isCurrent, folderPayload.isStopped, folderPayload.isPlaying);
                }
            }
            return;
        }
        bindItem(baseViewHolder, i7);
    }

    public AudioMergeAdapter(AudioMergeActivity2 audioMergeActivity2) {
        this.activity = audioMergeActivity2;
        this.inflater = audioMergeActivity2.getLayoutInflater();
        this.audioList = EventBus.getInstance().getAudioList();
    }

    @Override // drag.AdapterDelegate
    public final void onItemMove(int i7, int i8) {
        // Both indexes must lie in 0 to getItemCount() - 1; a move with either index outside that
        // range is dropped without touching the list.
        if (i7 >= getItemCount() || i8 >= getItemCount() || i7 <= -1 || i8 <= -1) {
            return;
        }
        Collections.swap(this.audioList, i7, i8);
        // The activity receives the whole list after every single swap, so it sees the new order
        // at once.
        this.activity.loadAudioList(this.audioList);
    }

    @Override // app.adapter.BaseListAdapter
    public final int getCount() {
        return AppHelpers.sizeOf(this.audioList);
    }

    @Override // app.adapter.BaseListAdapter
    public final void bindItem(BaseViewHolder baseViewHolder, int i7) {
        ((AudioMergeViewHolder) baseViewHolder).bindAudio((Audio) this.audioList.get(i7));
    }

    @Override // app.adapter.BaseListAdapter
    public final BaseViewHolder createItem(ViewGroup viewGroup) {
        View view = this.inflater.inflate(R.layout.activity_audio_merger_item, viewGroup, false);
        return new AudioMergeViewHolder(this.activity, view);
    }

    /**
     * Refreshes only the row whose audio equals the given one, found with indexOf. The payload
     * marks the row as current and carries the two flags as its other fields. An empty list or an
     * audio not in the list changes nothing.
     */
    public final void updateAudioState(Audio audio, boolean z6, boolean z7) {
        if (getItemCount() > 0) {
            int indexOf = this.audioList.indexOf(audio);
            if (indexOf != -1) {
                notifyItemChanged(indexOf, new FolderPayload(true, z6, z7));
            }
        }
    }

    /**
     * Moves the playing highlight. The previously marked row is first reset with a non-current
     * payload. The row of the given audio is then marked with PlayerManager's live loading and
     * playing flags.
     */
    public final void setPlayingAudio(Audio audio) {
        int i7 = this.selectedPosition;
        if (i7 != -1) {
            notifyItemChanged(i7, new FolderPayload(false, true, false));
        }
        if (getItemCount() > 0) {
            // indexOf yields -1 for an audio not in the list, which leaves no row marked and skips
            // the notification below.
            this.selectedPosition = this.audioList.indexOf(audio);
        }
        if (this.selectedPosition != -1) {
            PlayerManager playerManager = PlayerManager.getInstance();
            notifyItemChanged(this.selectedPosition, new FolderPayload(true, playerManager.isLoading(), playerManager.isPlaying()));
        }
    }
}
