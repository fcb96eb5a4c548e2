/*
 * Row holder for AudioRenderActivity's list that shows an audio's title and its progress. Progress
 * is read from activity.progressValues at the row's position, so that array needs an entry for
 * every position that gets bound.
 */
package com.prisario.ringtone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.AudioMergerSeekBar;

import tool.music.ringtonemaker.R;

final class RenderItemViewHolder extends RecyclerView.ViewHolder {
    final AudioRenderActivity activity;
    private TextView titleView;
    private AudioMergerSeekBar progressBar;
    private TextView progressText;

    public RenderItemViewHolder(AudioRenderActivity activity, View view) {
        super(view);
        this.activity = activity;
        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        titleView = (TextView) view.findViewById(R.id.title_view);
        progressBar = (AudioMergerSeekBar) view.findViewById(R.id.progress);
        progressText = (TextView) view.findViewById(R.id.progress_tv);
    }

    /**
     * bind reads progress from the activity each time, so rebinding a row is how a new percentage
     * appears.
     */
    public final void bind(Audio audio, int position) {
        this.titleView.setText(audio.getTitle());
        AudioMergerSeekBar progressBar = this.progressBar;
        AudioRenderActivity activity = this.activity;
        // The same value feeds the bar and the label, so 42 shows as 42%.
        progressBar.setProgress(activity.progressValues[position]);
        this.progressText.setText(activity.progressValues[position] + "%");
    }
}
