/*
 * Wraps an inflated row holding a SeekBar and a percentage label. The bar runs from 0 to 100 and
 * starts full, and every change rewrites the label as the value plus "%". Each measure pass sets
 * the inner layout's width to the measured width minus twice f0_2.d(context, 20), with
 * wrap-content height.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.f0_2;

import tool.music.ringtonemaker.R;

public class AudioMixerSeekBarLayout extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView progressText;
    private LinearLayout layout;
    private Context context;

    public AudioMixerSeekBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AudioMixerSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without a parent, so the XML root's layout params are dropped. addView then
        // gives it default params.
        View view = LayoutInflater.from(context).inflate(R.layout.audio_merger_seekbar, null);
        seekBar = view.findViewById(R.id.audioProgress);
        seekBar.setOnSeekBarChangeListener(this);
        progressText = view.findViewById(R.id.tv_audioProgress);
        layout = view.findViewById(R.id.layout);
        // The listener is attached before this, so a change to 100 here already fills the label.
        seekBar.setMax(100);
        seekBar.setProgress(100);
        addView(view);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // New params are built on every measure. Only the inner layout's width changes, and its
        // height wraps.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int maxWidth = getMeasuredWidth();
        layoutParams.width = (maxWidth - 2 * f0_2.d(context, 20));

        layout.setLayoutParams(layoutParams);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the value back from the SeekBar, which matches the progress argument.
        progressText.setText(seekBar.getProgress() + "%");
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
