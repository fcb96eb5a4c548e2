/*
 * Binds one FileNode row of the folder list and routes its taps back into the owning
 * FolderFragment. bind fills the name, icon and size through the fragment's fileManager. For
 * non-directories it also looks the path up in AudioRepository2, so a matching Audio's title and
 * play state replace the plain file data. FolderListAdapter also calls updatePlayState by itself
 * for partial refreshes, and that call relies on the audio field set by the last bind.
 */
package app.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.BaseViewHolder;
import data.AudioRepository2;
import app.dialog2.ItemMoreDialog;
import app.editor.PlayerManager;
import app.entity.FileNode;
import app.util.ToastUtil;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.SimplePlayImage;

import tool.music.ringtonemaker.R;

final class FolderItemViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Audio found for the bound path, or null when the repository has none; the menu tap refuses
     * to open its dialog while this is null.
     */
    private Audio audio;
    final FolderFragment fragment;
    private ImageView iconImage;
    private ImageView listImage;
    private RelativeLayout layout;
    private TextView nameText;
    private SimplePlayImage playImage;
    /**
     * Adapter position from the last bind, passed to fileManager.onItemClick on taps.
     */
    private int position;
    private ImageView menuImage;
    private TextView sizeText;

    FolderItemViewHolder(FolderFragment folderFragment, View view) {
        super(view);
        this.fragment = folderFragment;
        this.iconImage = (ImageView) view.findViewById(R.id.item_tree_img);
        this.nameText = (TextView) view.findViewById(R.id.item_tree_text);
        this.sizeText = (TextView) view.findViewById(R.id.item_size_text);
        this.playImage = (SimplePlayImage) view.findViewById(R.id.item_tree_sing);
        this.menuImage = (ImageView) view.findViewById(R.id.item_tree_menu);
        this.menuImage.setOnClickListener(this);
        this.itemView.setOnClickListener(this);
        this.layout = (RelativeLayout) view.findViewById(R.id.list_item_layout);
        this.listImage = (ImageView) view.findViewById(R.id.list_item_image);
        this.layout.setOnClickListener(this);
    }

    public final void bind(int i, FileNode fileNode) {
        String str;
        this.position = i;
        // A node with an empty file name is shown as Unknown and skips the size, icon and
        // display-name lookups.
        if (!TextUtils.isEmpty(fileNode.file.getName())) {
            FolderFragment folderFragment = this.fragment;
            TextView textView = this.nameText;
            boolean z = fileNode.isFile;
            this.sizeText.setVisibility(z ? View.VISIBLE : View.GONE);
            if (z) {
                str = folderFragment.fileManager.getDisplayName(fileNode.file.getPath());
            } else {
                str = fileNode.file.getName();
            }
            textView.setText(str);
            this.iconImage.setImageResource(z ? this.fragment.fileManager.getIconRes(fileNode.file.getPath()) : R.drawable.ic_folder);
            if (z) {
                this.sizeText.setText(this.fragment.fileManager.getSizeText(fileNode.file.getPath()));
            }
        } else {
            this.nameText.setText("Unknown");
        }
        // Visibility depends on File.isDirectory, checked apart from the node's isFile flag used
        // above. A directory shows only its folder icon, while other entries show the menu and
        // list layout instead.
        boolean isDirectory = fileNode.file.isDirectory();
        this.menuImage.setVisibility(isDirectory ? View.GONE : View.VISIBLE);
        this.layout.setVisibility(isDirectory ? View.GONE : View.VISIBLE);
        this.iconImage.setVisibility(isDirectory ? View.VISIBLE : View.GONE);
        // The play indicator starts hidden and only updatePlayState can reveal it, so rows whose
        // path has no Audio never show it.
        this.playImage.setVisibility(View.GONE);
        this.listImage.setImageResource(R.drawable.vector_music_icon);
        if (!isDirectory) {
            this.audio = AudioRepository2.getInstance().findByPath(fileNode.file.getPath());
            if (this.audio != null) {
                this.nameText.setText(this.audio.getTitle());
                PlayerManager playerManager = PlayerManager.getInstance();
                updatePlayState(this.audio.equals(playerManager.getCurrentAudio()), playerManager.isStopped(), playerManager.isPlaying());
            }
        }
    }

    /**
     * The flags mean, in order: this row holds the player's current audio, the player is stopped,
     * the player is playing. Not current or stopped gives the audio icon with the indicator
     * hidden. Current and playing shows the animated indicator and the pause icon. Current but
     * neither playing nor stopped, e.g. (true, false, false), keeps the indicator visible but
     * still.
     */
    public final void updatePlayState(boolean z, boolean z2, boolean z3) {
        if (!z || z2) {
            this.listImage.setImageResource(androidx.constraintlayout.widget.ActivityHelpers.audioIcon(this.audio));
            this.playImage.setVisibility(View.GONE);
        } else if (z3) {
            this.playImage.setVisibility(View.VISIBLE);
            this.playImage.startAnim();
            this.listImage.setImageResource(R.drawable.vector_main_pause);
            // Returning here skips stopAnim so the animation keeps running.
            return;
        } else {
            this.listImage.setImageResource(androidx.constraintlayout.widget.ActivityHelpers.audioIcon(this.audio));
            this.playImage.setVisibility(View.VISIBLE);
        }
        this.playImage.stopAnim();
    }

    @Override
    public final void onClick(View view) {
        if (view == this.menuImage) {
            Audio audio = this.audio;
            if (audio == null) {
                ToastUtil.show(this.fragment.activity, 1, this.fragment.getString(R.string.invalid_file));
                return;
            }
            ItemMoreDialog.newInstance(audio).show(((BaseActivity) this.fragment.activity).getSupportFragmentManager(), null);
        } else if (view == this.layout) {
            // A tap on the inner layout and a tap elsewhere on the row both go to onItemClick with
            // the last visible position; they differ only in the final flag.
            this.fragment.fileManager.onItemClick(this.position, this.fragment.layoutManager.findLastVisibleItemPosition(), false);
        } else {
            this.fragment.fileManager.onItemClick(this.position, this.fragment.layoutManager.findLastVisibleItemPosition(), true);
        }
    }
}
