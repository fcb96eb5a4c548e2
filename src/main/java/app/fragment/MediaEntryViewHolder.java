/*
 * Binds one video folder row and forwards taps to a listener. bind stores the entry and fills the
 * name, the count and the cover. onClick sends the stored entry to the listener. The listener is
 * set from outside, and a tap is dropped until both the entry and the listener are present.
 */
package app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.dialog.callback.DialogCallback;
import app.entity.MediaEntry;
import model.MediaItem;

import tool.music.ringtonemaker.R;

/**
 * One video folder: the first video as cover, the folder name and the number of videos. A tap
 * goes to the listener.
 */
final class MediaEntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView coverImage;
    private final TextView nameText;
    private final TextView countText;
    private MediaEntryListener listener;
    private DialogCallback selector;
    private MediaEntry entry;

    MediaEntryViewHolder(View view) {
        super(view);
        this.coverImage = view.findViewById(R.id.image);
        this.nameText = view.findViewById(R.id.name_txt);
        this.countText = view.findViewById(R.id.count_txt);
        // The whole row is the touch target, and this holder handles the click itself.
        view.setOnClickListener(this);
    }

    void setListener(MediaEntryListener listener) {
        this.listener = listener;
    }

    void setSelector(DialogCallback selector) {
        this.selector = selector;
    }

    void bind(MediaEntry entry) {
        this.entry = entry;
        List media = entry.getMediaList();
        // A null media list counts as 0 videos, the same as an empty one.
        int count = media == null ? 0 : media.size();
        this.nameText.setText(entry.getName());
        this.countText.setText(String.valueOf(count));
        if (count > 0) {
            // Glide loads the first video's path as the cover, cropped to fill the image view.
            Glide.with(this.coverImage).load(((MediaItem) media.get(0)).getPath()).centerCrop().into(this.coverImage);
        } else {
            // Clears the image, so a recycled row does not keep the previous folder's cover when
            // this folder is empty.
            this.coverImage.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap before bind, or before a listener is set, is ignored.
        if (this.entry != null && this.listener != null) {
            this.listener.onEntryClick(this.entry);
        }
    }
}
