/*
 * Feeds the folder list to a RecyclerView, with an extra first row for the whole library. Each row
 * is a FolderViewHolder that shares the owning fragment.
 */
package app.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.AudioFolder;

import java.util.List;

import tool.music.ringtonemaker.R;

import app.skin.AdsManager;

final class FolderAdapter extends RecyclerView.Adapter {
    private List folders;
    private LayoutInflater inflater;
    final FolderListFragment fragment;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        // Every row view is passed to AdsManager before it is bound.
        AdsManager.getInstance().bindView(folderViewHolder.itemView);
        // Position 0 is the entry for the whole library
        if (position == 0) {
            folderViewHolder.bind(null, 0);
        } else {
            // Folders are shifted down by one. With three folders there are four rows, and
            // position 2 shows the second folder.
            folderViewHolder.bind((AudioFolder) this.folders.get(position - 1), position);
        }
    }

    public FolderAdapter(FolderListFragment folderListFragment, LayoutInflater layoutInflater) {
        this.fragment = folderListFragment;
        this.inflater = layoutInflater;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public final void setFolders(List list) {
        this.folders = list;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // One more than the folder count, to make room for the library row at position 0.
        return android.support.v4.media.session.AppHelpers.sizeOf(this.folders) + 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = this.inflater.inflate(R.layout.fragment_folder_audio_item, viewGroup, false);
        FolderListFragment folderListFragment = this.fragment;
        return new FolderViewHolder(folderListFragment, inflate);
    }
}
