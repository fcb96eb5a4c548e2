/*
 * Shows one media item as a square thumbnail with its duration, a trim mark and a selection
 * toggle, and forwards taps to the hosting VideoFileFragment's callback. bind uses whether the
 * file exists to decide if the row is selectable. It uses the selector's mode to decide whether
 * the toggle is shown and marked. Taps reach the fragment by casting the listener to
 * MediaItemListenerAdapter, so a listener of any other MediaItemListener type would throw
 * ClassCastException on a tap.
 */
package app.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.callback.DialogCallback;
import model.MediaItem;
import app.ringtone.util.RingtoneUtils;
import app.ringtone.util.TimeFormatter;

import com.prisario.ringtone.view.square.SquareAppCompatImageView;

import java.io.File;

import tool.music.ringtonemaker.R;

public final class MediaItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private MediaItem audio;
    private final Context context;
    private MediaItemListener listener;
    /**
     * True only when the bound item exists on disk; it gates both taps and the long-press result.
     */
    private boolean selectable;
    private DialogCallback selector;
    private final Button serialButton;
    private final SquareAppCompatImageView thumbnail;
    private final View touchSpace;
    private final TextView durationText;
    private final ImageView trimLabel;

    public MediaItemViewHolder(View view) {
        super(view);
        this.context = view.getContext();
        this.thumbnail = (SquareAppCompatImageView) view.findViewById(R.id.media_img);
        this.durationText = (TextView) view.findViewById(R.id.duration);
        this.touchSpace = view.findViewById(R.id.media_item_serial_number_toggle_touch_space);
        this.serialButton = (Button) view.findViewById(R.id.media_item_serial_number_toggle);
        this.trimLabel = (ImageView) view.findViewById(R.id.trim_label);
        this.thumbnail.setOnClickListener(this);
        this.thumbnail.setOnLongClickListener(this);
        this.thumbnail.setOnTouchListener(this);
        this.touchSpace.setOnClickListener(this);
    }

    /**
     * Formats milliseconds as minutes and seconds. Under one second it formats 1000 instead, so 0
     * and 500 both show as one second. Above one hour it builds the text itself so minutes can
     * pass 59: 3,723,000 ms is 3723 s, which is 62 min 3 s, giving the parts 62 and 03. Everything
     * from 1000 to 3600000 goes to TimeFormatter with mm:ss.
     */
    public static String formatDuration(long j) {
        StringBuilder sb;
        if (j < 1000L) {
            return TimeFormatter.format(1000L, "mm:ss");
        }
        if (j > 3600000L) {
            int i = (int) (j / 1000L);
            int i2 = i / 60;
            int i3 = i % 60;
            // Single digits get a leading zero, so 5 becomes 05.
            if (i2 < 10) {
                sb = new StringBuilder("0");
                sb.append(i2);
            } else {
                sb = new StringBuilder();
                sb.append(i2);
                sb.append("");
            }
            String sb2 = sb.toString();
            StringBuilder sb3 = i3 < 10 ? new StringBuilder("0") : new StringBuilder();
            sb3.append(i3);
            sb3.append("");
            return androidx.concurrent.futures.a_2.a(sb2, ":", sb3.toString());
        }
        return TimeFormatter.format(j, "mm:ss");
    }

    private void loadThumbnail(String path) {
        // Glide is only started when the view resolves to an activity context; otherwise the
        // thumbnail is left as it was.
        Context activityContext = RingtoneUtils.getActivityContext(this.itemView);
        if (activityContext != null) {
            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(activityContext).asBitmap();
            request.load(path);
            ((com.bumptech.glide.RequestBuilder) request.override(200, 200)).into(this.thumbnail);
        }
    }

    public final void bind(MediaItem item) {
        String type;
        long duration;
        int selectedIndex;
        this.audio = item;
        // Without a selector the row behaves as in multiple-selection mode.
        if (this.selector == null) {
            type = "type_multiple";
        } else {
            type = this.selector.getSelectMode();
        }
        boolean z = this.audio != null && new File(this.audio.getPath()).exists();
        this.selectable = z;
        // A missing item or file resets the row to an empty, unselected look with the smallest
        // duration, and returns before any selection lookup.
        if (!z) {
            this.thumbnail.setImageDrawable(null);
            this.trimLabel.setImageDrawable(null);
            this.thumbnail.clearColorFilter();
            this.serialButton.setBackgroundResource(R.drawable.vector_drawable_item_fragment_media_select);
            this.durationText.setText(formatDuration(0L));
            switch (type) {
                case "type_single":
                    this.touchSpace.setVisibility(View.GONE);
                    break;
                case "type_multiple":
                    this.touchSpace.setVisibility(View.VISIBLE);
                    break;
            }
            return;
        }
        // Cut items show the cut file's thumbnail and duration along with the trim mark.
        boolean n = this.audio.isCut();
        if (n) {
            loadThumbnail(this.audio.getCutPath());
            this.trimLabel.setImageResource(R.drawable.vector_cutout);
            duration = this.audio.getCutDuration();
        } else {
            loadThumbnail(this.audio.getPath());
            this.trimLabel.setImageDrawable(null);
            duration = this.audio.getDuration();
        }
        this.durationText.setText(formatDuration(duration));
        // A mode string other than type_single or type_multiple matches no case and leaves the
        // toggle as it was.
        switch (type) {
            case "type_single":
                this.touchSpace.setVisibility(View.GONE);
                break;
            case "type_multiple":
                if (this.selector == null) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = this.selector.getSelectedIndex(this.audio);
                }
                this.touchSpace.setVisibility(View.VISIBLE);
                // An index of -1 means the selector does not count this item as selected.
                if (selectedIndex == -1) {
                    this.serialButton.setBackgroundResource(R.drawable.vector_drawable_item_fragment_media_select);
                    this.thumbnail.clearColorFilter();
                    return;
                }
                this.serialButton.setBackgroundResource(R.drawable.vector_drawable_item_fragment_media_selected);
                this.thumbnail.setColorFilter(this.context.getResources().getColor(R.color.selected_media_item_activity_theme_alpha));
                break;
        }
    }

    public final void setListener(MediaItemListener mediaItemListener) {
        this.listener = mediaItemListener;
    }

    public final void setSelector(DialogCallback dialogCallback) {
        this.selector = dialogCallback;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.media_img) {
            // Taps are dropped while allowClick returns false.
            if (!com.airbnb.lottie.CommonHelpers.allowClick()) {
                return;
            }
            // The click only reaches onMediaClick when the file exists and hasVideoTrack returns
            // true for its path.
            if (this.selectable && RingtoneUtils.hasVideoTrack(this.audio.getPath())) {
                MediaItemListener mediaItemListener = this.listener;
                if (mediaItemListener != null) {
                    MediaItem mediaItem = this.audio;
                    VideoFileFragment host = ((MediaItemListenerAdapter) mediaItemListener).host;
                    if (host.callback != null) {
                        host.callback.onMediaClick(mediaItem);
                    }
                }
            }
            return;
        }
        if (id == R.id.media_item_serial_number_toggle_touch_space && this.selectable && RingtoneUtils.hasVideoTrack(this.audio.getPath())) {
            MediaItemListener mediaItemListener = this.listener;
            if (mediaItemListener != null) {
                MediaItem mediaItem = this.audio;
                Drawable drawable = this.thumbnail.getDrawable();
                MediaItemListenerAdapter mediaItemListenerAdapter = (MediaItemListenerAdapter) mediaItemListener;
                mediaItemListenerAdapter.getClass();
                // The toggle's window coordinates and the current thumbnail drawable go to
                // onMediaSelect. notifyDataChanged then runs even when the fragment has no
                // callback.
                int[] location = new int[2];
                view.getLocationInWindow(location);
                VideoFileFragment host = mediaItemListenerAdapter.host;
                if (host.callback != null) {
                    host.callback.onMediaSelect(mediaItem, location, drawable);
                }
                host.notifyDataChanged();
            }
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view.getId() == R.id.media_img) {
            if (this.listener != null) {
                this.listener.getClass();
            }
            // Returning selectable consumes the long press only for rows whose file exists.
            return this.selectable;
        }
        return false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 1 is MotionEvent.ACTION_UP, so only a finger lift on the thumbnail triggers
        // performClick. Returning false lets the view still handle the event itself.
        if (view.getId() != R.id.media_img || motionEvent.getAction() != 1) {
            return false;
        }
        view.performClick();
        if (this.listener != null) {
            this.listener.getClass();
        }
        return false;
    }
}
