/*
 * Holds the views of one selected-video row: a thumbnail, a duration label and a delete icon.
 * bindVideo loads the thumbnail with Glide and formats the duration. Clicks on the delete icon go
 * to the adapter's OnItemClickListener along with the row's adapter position.
 */
package app.adapter;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Formatter;

import app.ringtone.util.RingtoneUtils;

import app.ringtone.util.TimeFormatter;

import tool.music.ringtonemaker.R;

import model.MediaItem;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class SelectedVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final ImageView selectImage;
    private final TextView durationText;
    private final ImageView deleteImage;
    private final OnItemClickListener listener;
    /**
     * Kept so bindVideo can get a context for the Glide load.
     */
    private final View itemView;

    public SelectedVideoViewHolder(View itemView, OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        this.itemView = itemView;
        this.selectImage = (ImageView) itemView.findViewById(R.id.image_select);
        this.deleteImage = (ImageView) itemView.findViewById(R.id.delete_img);
        // Only the delete icon reports clicks; the row itself gets no click listener here.
        this.deleteImage.setOnClickListener(this);
        this.durationText = (TextView) itemView.findViewById(R.id.bottom_duration);
    }

    @Override
    public final void onClick(View view) {
        // -1 is RecyclerView.NO_POSITION, returned while the row is being removed or laid out, so
        // such clicks are ignored.
        if (this.listener != null && getAdapterPosition() != -1) {
            this.listener.onItemClick(getAdapterPosition(), view);
        }
    }

    // Long clicks are consumed without notifying the listener
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }

    public final void bindVideo(MediaItem mediaItem) {
        String formatter;

        // The thumbnail loads only when RingtoneUtils finds an activity context for the row; it is
        // decoded as an 80 by 80 bitmap and cached on disk in both original and resized forms.
        if (RingtoneUtils.getActivityContext(itemView) != null) {
            Glide.with(itemView.getContext()).asBitmap().load(mediaItem.getPath()).diskCacheStrategy(DiskCacheStrategy.ALL).override(80, 80).into(selectImage);
        }

        long duration;
        // A trimmed item shows its trimmed length instead of its full length.
        if (mediaItem.isTrimmed()) {
            duration = mediaItem.getTrimDuration();
        } else {
            duration = mediaItem.getDuration();
        }
        // This test uses the displayed duration. Any item under one second is shown with the
        // one-second value.
        if (duration < 1000) {
            formatter = TimeFormatter.format(1000L, "mm:ss");
        } else if (duration > 1000 * 60 * 60) {
            int i = TimeFormatter.DEFAULT_FLAG;
            // Over one hour the label is built by hand as hh:mm:ss: 3,725,000 ms gives 1 hour and
            // a remainder of 125,000 ms, which is 2 minutes and 5 seconds, so "01:02:05". Exactly
            // one hour is not over the limit and takes the mm:ss path.
            int hours = (int) (duration / (long) DateUtils.HOUR_IN_MILLIS);
            long remainder = duration % (long) DateUtils.HOUR_IN_MILLIS;
            formatter = new Formatter().format("%02d:%02d:%02d", hours, (int) (remainder / (long) DateUtils.MINUTE_IN_MILLIS),
                    (int) ((remainder % (long) DateUtils.MINUTE_IN_MILLIS) / (long) DateUtils.SECOND_IN_MILLIS)).toString();
        } else {
            formatter = TimeFormatter.format(duration, "mm:ss");
        }
        this.durationText.setText(formatter);
        this.deleteImage.setImageResource(R.drawable.vector_delete_2);
    }
}
