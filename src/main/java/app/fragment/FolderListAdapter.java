/*
 * Feeds FileNode rows to FolderItemViewHolder and keeps each row's playing state current without
 * full rebinds. updatePlaying and updateSelection find a row by path and send it a FolderPayload
 * through notifyItemChanged. The payload-aware onBindViewHolder then calls only updatePlayState.
 * playingPosition remembers the row last selected, so its state can be reset when another path is
 * selected.
 */
package app.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseListAdapter;
import app.adapter.BaseViewHolder;
import app.editor.PlayerManager;
import app.entity.FileNode;
import payload.FolderPayload;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

final class FolderListAdapter extends BaseListAdapter {
    final FolderFragment fragment;
    private LayoutInflater inflater;
    /**
     * setItems stores the given list itself, not a copy, so later changes to that list show up on
     * the next rebind.
     */
    private List items = new ArrayList();
    private int playingPosition = -1;

    FolderListAdapter(FolderFragment folderFragment, LayoutInflater layoutInflater) {
        this.fragment = folderFragment;
        this.inflater = layoutInflater;
    }

    /**
     * Linear scan returning the first index whose file path equals the argument, or -1 when none
     * does.
     */
    private int indexOfPath(String str) {
        for (int i = 0; i < this.items.size(); i++) {
            if (str.equals(((FileNode) this.items.get(i)).file.getPath())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final int getItemCount2() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final void bindItem(BaseViewHolder baseViewHolder, int i) {
        ((FolderItemViewHolder) baseViewHolder).bind(i, (FileNode) this.items.get(i));
    }

    @Override
    public final BaseViewHolder onCreateItem(ViewGroup viewGroup) {
        return new FolderItemViewHolder(this.fragment, this.inflater.inflate(R.layout.item_folder, viewGroup, false));
    }

    public final void updatePlaying(Audio audio, boolean z, boolean z2) {
        if (getItemCount() > 0) {
            int indexOfPath = indexOfPath(audio.getPath());
            // A path not in the list is ignored.
            if (indexOfPath != -1) {
                notifyItemChanged(indexOfPath, new FolderPayload(true, z, z2));
            }
        }
    }

    public final void setItems(ArrayList arrayList) {
        this.items = arrayList;
        notifyDataSetChanged();
    }

    public final void updateSelection(String str) {
        int i = this.playingPosition;
        boolean z = false;
        if (i != -1) {
            // The earlier row is repainted with a payload built from false, true, false before the
            // new row is looked up.
            notifyItemChanged(i, new FolderPayload(false, true, z));
        }
        if (getItemCount() > 0) {
            this.playingPosition = indexOfPath(str);
        }
        if (this.playingPosition != -1) {
            PlayerManager playerManager = PlayerManager.getInstance();
            notifyItemChanged(this.playingPosition, new FolderPayload(true, playerManager.isStopped(), playerManager.isPlaying()));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
        // An empty payload list means a full rebind. Otherwise only FolderPayload entries are
        // applied, and any other payload type is ignored.
        if (list.isEmpty()) {
            bindItem(baseViewHolder, i);
        } else {
            for (Object next : list) {
                if (next instanceof FolderPayload) {
                    FolderPayload folderPayload = (FolderPayload) next;
                    ((FolderItemViewHolder) baseViewHolder).updatePlayState(folderPayload.isCurrent, folderPayload.isStopped, folderPayload.isPlaying);
                }
            }
        }
    }
}
