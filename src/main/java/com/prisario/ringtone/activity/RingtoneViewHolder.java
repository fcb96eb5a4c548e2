/*
 * A row of the ringtone list that shows the title with the keyword highlighted, the artist, the
 * duration, a selection marker and a play button. bind fills all of these from the Audio, the
 * presenter's current and made ringtone paths, and the PlayerManager state. updatePlayIcon can
 * also run alone for partial updates. Tapping the play button starts this audio, or toggles it if
 * it is already the player's current audio. Tapping elsewhere on the row sets it as the ringtone
 * and closes the activity.
 */
package com.prisario.ringtone.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.ringtone.entity.Audio;
import com.lb.library.AndroidUtil;

import app.adapter.BaseViewHolder;
import app.editor.PlayerManager;
import presenter.RingtonePresenter;
import app.skin.AdsManager;
import app.util.TimeUtils;

import tool.music.ringtonemaker.R;

final class RingtoneViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Replaced on every bind, so onClick always acts on the audio the recycled row shows now.
     */
    private Audio audio;
    final RingtoneListActivity activity;
    private AppCompatImageView playButton;
    private AppCompatImageView selectorIcon;
    private TextView nameView;
    private TextView artistView;
    private TextView makerView;
    private TextView durationView;

    public final void bind(Audio audio, String keyword) {
        this.audio = audio;
        // The adapter's filter turns a null keyword into "", so adapter-bound rows take this
        // branch. It passes the theme colour, title and keyword to AppHelpers.highlight.
        if (keyword != null) {
            TextView name = this.nameView;
            String title = audio.getTitle();
            name.setText(android.support.v4.media.session.AppHelpers.highlight(AdsManager.getInstance().getTheme().getThemeColor(), title, keyword));
        } else {
            this.nameView.setText(audio.getTitle());
        }
        // Artist and duration are set on every bind, so a reused row never shows stale values.
        this.artistView.setText(audio.getArtist());
        this.durationView.setText(TimeUtils.formatDuration(audio.getDuration()));
        RingtoneListActivity activity = this.activity;
        // With no current ringtone path, the just-made ringtone gets the maker label, on every
        // bind of its row.
        if (TextUtils.isEmpty(activity.presenter.getCurrentRingtonePath())) {
            // Example: with no current path and a made path equal to this row's path, the maker
            // label shows and the icon turns selected in the theme colour. A row with a different
            // path hides the label.
            if ((!TextUtils.isEmpty(activity.presenter.getMadeRingtonePath()) && audio.getPath().equals(activity.presenter.getMadeRingtonePath()) ? 1 : 0) != 0) {
                this.makerView.setVisibility(View.VISIBLE);
                this.selectorIcon.setImageResource(R.drawable.vector_ringtone_selected);
                this.selectorIcon.setColorFilter(activity.getResources().getColor(R.color.theme_color));
            } else {
                this.makerView.setVisibility(View.GONE);
                this.setUnselectedIcon();
            }
        } else if (audio.getPath().equals(activity.presenter.getCurrentRingtonePath())) {
            this.selectorIcon.setImageResource(R.drawable.vector_ringtone_selected);
            this.selectorIcon.setColorFilter(activity.getResources().getColor(R.color.theme_color));
        } else {
            this.setUnselectedIcon();
        }
        PlayerManager player = PlayerManager.getInstance();
        // The row counts as current when its audio equals the player's current audio. A null
        // current audio gives false.
        this.updatePlayIcon(audio.equals(player.getCurrentAudio()), player.isPlaying(), player.isPrepared());
    }

    @Override
    public final void onClick(View view) {
        AppCompatImageView playButton = this.playButton;
        RingtoneListActivity activity = this.activity;
        if (view == playButton) {
            RingtonePresenter presenter = activity.presenter;
            Audio audio = this.audio;
            presenter.getClass();
            // A different audio starts its own playback, and the audio already in the player is
            // toggled instead.
            if (!audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
                PlayerManager.getInstance().play(audio);
            } else {
                PlayerManager.getInstance().togglePlay();
            }
        } else {
            // Any tap outside the play button chooses this audio through the presenter, and the
            // list then closes.
            activity.presenter.setRingtone(this.audio);
            AndroidUtil.end(activity);
        }
    }

    RingtoneViewHolder(RingtoneListActivity activity, View view) {
        super(view);
        this.activity = activity;
        this.playButton = (AppCompatImageView) view.findViewById(R.id.contact_select_ringtone_play);
        this.selectorIcon = (AppCompatImageView) view.findViewById(R.id.contact_ringtone_selector);
        this.nameView = (TextView) view.findViewById(R.id.ringtone_list_item_name);
        this.artistView = (TextView) view.findViewById(R.id.ringtone_list_item_artist);
        this.makerView = (TextView) view.findViewById(R.id.contact_ringtone_maker);
        this.durationView = (TextView) view.findViewById(R.id.ringtone_list_item_duration);
        // The play button and the whole row share this listener, and onClick tells them apart by
        // comparing the view.
        this.playButton.setOnClickListener(this);
        this.itemView.setOnClickListener(this);
    }

    private void setUnselectedIcon() {
        this.selectorIcon.setImageResource(R.drawable.vector_ringtone_unselect);
        // The unselected icon is tinted with the small-text colour instead of the theme colour.
        this.selectorIcon.setColorFilter(this.activity.getResources().getColor(R.color.text_default_small_color));
    }

    /**
     * The pause image appears only on the current row while it plays or loads. Every other row
     * shows the play image.
     */
    public final void updatePlayIcon(boolean isCurrent, boolean isPlaying, boolean canPlay) {
        // Example: a current row with isPlaying false and canPlay false shows pause. The same row
        // with canPlay true shows play.
        if (isCurrent && (isPlaying || !canPlay)) {
            this.playButton.setImageResource(R.drawable.vector_select_ringtone_pause);
        } else {
            this.playButton.setImageResource(R.drawable.vector_select_ringtone_play);
        }
    }
}
