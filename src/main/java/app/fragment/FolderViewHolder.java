/*
 * Binds one folder row and, on tap, asks AudioSelectActivity to show that folder, or the whole
 * library for the first row. bind stores the position and folder that onClick reads later.
 */
package app.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.AudioFolder;

import tool.music.ringtonemaker.R;

final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private AudioFolder folder;
    final FolderListFragment fragment;
    private TextView countText;
    private int position;
    private TextView titleText;

    /**
     * Row 0 shows the fragment's total song count with the library title and leaves folder
     * unchanged. Other rows show the folder name and its count, using the singular unit only for
     * exactly 1: for example "1 " plus the song string, but "4 " plus the songs string.
     */
    public final void bind(AudioFolder audioFolder, int position) {
        this.position = position;
        FolderListFragment folderListFragment = this.fragment;
        if (position == 0) {
            this.countText.setText(this.fragment.songCount + " " + this.fragment.getString(R.string.songunit));
            this.titleText.setText(((BaseActivity) folderListFragment.activity).getResources().getString(R.string.main_tab_library));
            return;
        }
        this.folder = audioFolder;
        this.titleText.setText(audioFolder.getName());
        TextView textView = this.countText;
        StringBuilder builder = new StringBuilder().append(audioFolder.getCount()).append(" ");
        int unitRes = R.string.songs;
        if (audioFolder.getCount() == 1) {
            unitRes = R.string.song;
        }
        textView.setText(builder.append(folderListFragment.getString(unitRes)).toString());
    }

    @Override
    public final void onClick(View view) {
        // The library row passes an empty name and a null folder, because folder is not set for
        // that row.
        if (this.position == 0) {
            ((AudioSelectActivity) this.fragment.activity).showFolder(this.position, "", null);
        } else {
            ((AudioSelectActivity) this.fragment.activity).showFolder(this.position, this.folder.getName(), this.folder);
        }
    }

    public FolderViewHolder(FolderListFragment folderListFragment, View view) {
        super(view);
        this.fragment = folderListFragment;
        this.titleText = (TextView) view.findViewById(R.id.item_title);
        this.countText = (TextView) view.findViewById(R.id.item_count);
        view.setOnClickListener(this);
    }
}
