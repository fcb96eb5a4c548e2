/*
 * Binds one row of the audio picker for trimming: it shows the title with the search keyword
 * highlighted and the formatted duration, and tints both when the row is playing. Tapping the row
 * returns the bound Audio to the calling screen as the "audio" extra with RESULT_OK, then ends the
 * owning activity.
 */
package com.prisario.ringtone.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.TimeUtils;

import com.prisario.ringtone.entity.Audio;
import com.lb.library.AndroidUtil;

import tool.music.ringtonemaker.R;

final class AudioSelectItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Audio audio;
    private TextView durationView;
    final AudioSelectForTrimActivity activity;
    private TextView titleView;

    public AudioSelectItemHolder(AudioSelectForTrimActivity trimActivity, View view) {
        super(view);
        activity = trimActivity;
        titleView = (TextView) view.findViewById(R.id.item_title);
        durationView = (TextView) view.findViewById(R.id.item_duration);
        itemView.setOnClickListener(this);
    }

    public final void bind(Audio audio, String keyword, int highlightColor, boolean playing) {
        this.audio = audio;
        titleView.setText(AppHelpers.highlight(highlightColor, audio.getDisplayTitle(), keyword));
        durationView.setText(TimeUtils.formatDuration(audio.getDuration()));
        // -1 is the ARGB int for opaque white, used for rows that are not playing; a playing row
        // takes the adapter's text colour instead.
        titleView.setTextColor(playing ? activity.audioAdapter.textColor : -1);
        durationView.setTextColor(playing ? activity.audioAdapter.textColor : -1);
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        // Holders are recycled, so the extra carries whichever Audio the most recent bind call
        // stored in this holder.
        intent.putExtra("audio", audio);
        Activity owner = activity;
        owner.setResult(Activity.RESULT_OK, intent);
        AndroidUtil.end(owner);
    }
}
