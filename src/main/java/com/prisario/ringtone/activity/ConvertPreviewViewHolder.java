/*
 * Row holder for the converted-audio preview list. It shows the title, duration and size, a play
 * image, and an expandable panel of actions for the row's audio. A single onClick dispatches every
 * button by view id to playback, rename, open-with, share, contact picking or RingtoneSetter.
 * Whether the panel is open is kept in the activity's convertedFlags array at the row's position;
 * the more button flips it and every bind reads it.
 */
package com.prisario.ringtone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ActivityHelpers;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.RenameDialog;
import app.editor.PlayerManager;
import app.ringtone.util.RingtoneUtils;
import app.util.TimeUtils;

import com.prisario.ringtone.entity.Audio;

import app.ringtone.RingtoneSetter;

import tool.music.ringtonemaker.R;

final class ConvertPreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Audio audio;
    final ConvertPreviewActivity activity;
    private ImageView image;
    private TextView titleView;
    private TextView infoView;
    private ImageView moreView;
    /**
     * Expandable panel that the more button shows or hides; GONE removes it from layout so it
     * takes no space when collapsed.
     */
    private final View functionLayout;

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.image:
                // Tapping the current audio toggles pause and resume; tapping any other audio
                // starts it through PlayerManager.play.
                if (this.audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
                    PlayerManager.getInstance().togglePlay();
                    return;
                } else {
                    PlayerManager.getInstance().play(this.audio);
                    return;
                }
            case R.id.more_view:
                int adapterPosition = getAdapterPosition();
                ConvertPreviewActivity convertPreviewActivity = this.activity;
                boolean[] zArr = convertPreviewActivity.convertedFlags;
                // The flag is flipped in the activity's array, not in the holder, so the open or
                // closed state stays with the position when this holder is recycled. The values 0
                // and 8 are View.VISIBLE and View.GONE.
                zArr[adapterPosition] = !zArr[adapterPosition];
                this.functionLayout.setVisibility(zArr[adapterPosition] ? 0 : 8);
                return;
            case R.id.open_with_image:
                RingtoneUtils.openAudio(this.activity, this.audio);
                return;
            case R.id.rename_image:
                RenameDialog.newInstance(this.audio).show(this.activity.getSupportFragmentManager(), null);
                return;
            default:
                // Ids not matched above fall into this second switch, and ids unknown here do
                // nothing.
                switch (id) {
                    case R.id.set_alarm:
                        // Each set-as button passes the audio's id and its own type code to
                        // RingtoneSetter.setAs; the calls differ only in that code.
                        RingtoneSetter.setAs(this.audio.getId(), 2, this.activity, true);
                        return;
                    case R.id.set_call:
                        RingtoneSetter.setAs(this.audio.getId(), 8, this.activity, true);
                        return;
                    case R.id.set_contact:
                        // The contact choice goes through ContactsActivity, started with this
                        // audio.
                        ContactsActivity.start(this.activity, this.audio);
                        return;
                    case R.id.set_notification:
                        RingtoneSetter.setAs(this.audio.getId(), 4, this.activity, true);
                        return;
                    case R.id.set_share:
                        RingtoneUtils.shareAudio(this.activity, this.audio);
                        return;
                    default:
                        return;
                }
        }
    }

    public ConvertPreviewViewHolder(ConvertPreviewActivity convertPreviewActivity, View view) {
        super(view);
        this.activity = convertPreviewActivity;
        this.image = (ImageView) view.findViewById(R.id.image);
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.infoView = (TextView) view.findViewById(R.id.info);
        this.moreView = (ImageView) view.findViewById(R.id.more_view);
        this.image.setOnClickListener(this);
        this.moreView.setOnClickListener(this);
        this.functionLayout = view.findViewById(R.id.function_layout);
        // Every action button shares this holder as its click listener, so onClick must handle
        // each of these ids.
        view.findViewById(R.id.rename_image).setOnClickListener(this);
        view.findViewById(R.id.open_with_image).setOnClickListener(this);
        view.findViewById(R.id.set_call).setOnClickListener(this);
        view.findViewById(R.id.set_alarm).setOnClickListener(this);
        view.findViewById(R.id.set_notification).setOnClickListener(this);
        view.findViewById(R.id.set_contact).setOnClickListener(this);
        view.findViewById(R.id.set_share).setOnClickListener(this);
    }

    public final void bindAudio(Audio audio, int i7) {
        this.audio = audio;
        this.titleView.setText(audio.getTitle());
        // The info line joins the formatted duration and the formatted size with " | ".
        this.infoView.setText(TimeUtils.formatDuration(this.audio.getDuration()) + " | " + RingtoneUtils.formatFileSize(this.activity, this.audio.getSize()));
        // Restores the panel's open state for this position on every bind, so a recycled view does
        // not keep another row's panel open.
        this.functionLayout.setVisibility(this.activity.convertedFlags[i7] ? 0 : 8);
        PlayerManager playerManager = PlayerManager.getInstance();
        updatePlayState(audio.equals(playerManager.getCurrentAudio()), playerManager.isLoading(), playerManager.isPlaying());
    }

    /**
     * The pause image appears only when this row is current, the player is not loading, and it is
     * playing; every other combination shows the audio's own icon.
     */
    public final void updatePlayState(boolean z6, boolean z7, boolean z8) {
        ImageView imageView;
        int i7;
        if (!z6 || z7 || !z8) {
            imageView = this.image;
            i7 = ActivityHelpers.audioIcon(this.audio);
        } else {
            imageView = this.image;
            i7 = R.drawable.vector_main_pause;
        }
        imageView.setImageResource(i7);
    }
}
