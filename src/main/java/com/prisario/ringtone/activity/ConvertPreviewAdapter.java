/*
 * Adapter for ConvertPreviewActivity's list of audios, with each row drawn by
 * ConvertPreviewViewHolder. setAudioList supplies the list and triggers a full rebind. Play-state
 * changes travel as FolderPayload partial updates that change only a row's icon. selectedPosition
 * remembers the row last marked as current, so setSelection can reset it before marking the new
 * one.
 */
package com.prisario.ringtone.activity;

import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.PlayerManager;

import com.prisario.ringtone.entity.Audio;

import payload.FolderPayload;

import java.util.Iterator;
import java.util.List;

import tool.music.ringtonemaker.R;

final class ConvertPreviewAdapter extends RecyclerView.Adapter {
    final ConvertPreviewActivity activity;
    /**
     * Set only by setAudioList. Rows bind by index into it, and the holder also reads the
     * activity's convertedFlags at the same index.
     */
    private List audioList;
    /**
     * Row last marked by setSelection, or -1 before any selection.
     */
    private int selectedPosition = -1;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ConvertPreviewViewHolder) holder).bindAudio((Audio) this.audioList.get(position), position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i7, List list) {
        ConvertPreviewViewHolder convertPreviewViewHolder = (ConvertPreviewViewHolder) holder;
        // When payloads are present, only the play icon is updated from each FolderPayload and the
        // rest of the row stays as bound; an empty payload list falls through to a full bind.
        if (!list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (next instanceof FolderPayload) {
                    FolderPayload folderPayload = (FolderPayload) next;
                    convertPreviewViewHolder.updatePlayState(folderPayload.isCurrent, folderPayload.isStopped, folderPayload.isPlaying);
                }
            }
            return;
        }
        convertPreviewViewHolder.bindAudio((Audio) this.audioList.get(i7), i7);
    }

    ConvertPreviewAdapter(ConvertPreviewActivity convertPreviewActivity) {
        this.activity = convertPreviewActivity;
    }

    /**
     * Marks the row whose audio equals the given one as current and passes it the two given flags.
     * An empty list or an audio not in the list changes nothing.
     */
    public final void updateAudioState(Audio audio, boolean z6, boolean z7) {
        if (getItemCount() > 0) {
            int indexOf = this.audioList.indexOf(audio);
            if (indexOf != -1) {
                notifyItemChanged(indexOf, new FolderPayload(true, z6, z7));
            }
        }
    }

    public final void setAudioList(List list) {
        this.audioList = list;
        notifyDataSetChanged();
    }

    /**
     * Resets the previously selected row with a non-current payload. It then looks up the new
     * audio and, when found, marks it with PlayerManager's loading and playing flags.
     */
    public final void setSelection(Audio audio) {
        Log.d("TAG", "setSelection: " + this.selectedPosition);
        int i7 = this.selectedPosition;
        if (i7 != -1) {
            notifyItemChanged(i7, new FolderPayload(false, true, false));
        }
        if (getItemCount() > 0) {
            // An audio that is not in the list gives -1, so no row is marked.
            this.selectedPosition = this.audioList.indexOf(audio);
        }
        if (this.selectedPosition != -1) {
            PlayerManager playerManager = PlayerManager.getInstance();
            notifyItemChanged(this.selectedPosition, new FolderPayload(true, playerManager.isLoading(), playerManager.isPlaying()));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return AppHelpers.sizeOf(this.audioList);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i7) {
        ConvertPreviewActivity convertPreviewActivity = this.activity;
        return new ConvertPreviewViewHolder(convertPreviewActivity, convertPreviewActivity.getLayoutInflater().inflate(R.layout.convert_preview_item, viewGroup, false));
    }
}
