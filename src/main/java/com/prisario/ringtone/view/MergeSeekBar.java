package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import dialog.EditorDialogCallback;

/**
 * The merge preview's seek bar. The track is split into one band per audio to merge, in list
 * order; with a gap (play mode 1) or an overlap (play mode 2) the joins are marked.
 */
public class MergeSeekBar extends SeekBar {
    private final List<Integer> segments = new ArrayList<>();
    private EditorDialogCallback seekListener;
    private int themeColor = 0xFF3D7CFF;
    private int playMode;
    private int intervalMillis;

    public MergeSeekBar(Context context) {
        this(context, null);
    }

    public MergeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshColors();
    }

    public void setSeekListener(EditorDialogCallback listener) {
        this.seekListener = listener;
    }

    /** One entry per audio (its id), in play order. */
    public void setSegments(List<Integer> audioIds) {
        this.segments.clear();
        if (audioIds != null) {
            this.segments.addAll(audioIds);
        }
        invalidate();
    }

    /** mode 0 joins end to end, 1 leaves a gap, 2 overlaps; interval in milliseconds. */
    public void setPlayMode(int mode, int intervalMillis) {
        this.playMode = mode;
        this.intervalMillis = mode == 0 ? 0 : Math.max(0, intervalMillis);
        invalidate();
    }

    public void setThemeColor(int color) {
        this.themeColor = color;
    }

    /** Applies the theme colour to the played part and the thumb. */
    public void refreshColors() {
        this.progressPaint.setColor(this.themeColor);
        this.thumbPaint.setColor(this.themeColor);
        invalidate();
    }

    @Override
    protected void onSeekFinished() {
        if (this.seekListener != null) {
            this.seekListener.onPlaybackSeek(this);
        }
    }

    @Override
    protected void drawTrack(Canvas canvas, float left, float right, float top, float bottom) {
        int count = this.segments.size();
        if (count <= 1) {
            super.drawTrack(canvas, left, right, top, bottom);
            return;
        }
        float width = (right - left) / count;
        int light = Color.argb(0x33, Color.red(this.themeColor), Color.green(this.themeColor), Color.blue(this.themeColor));
        int dark = Color.argb(0x66, Color.red(this.themeColor), Color.green(this.themeColor), Color.blue(this.themeColor));
        // The join mark is as wide as the interval would be on a track of equal bands.
        float mark = 0f;
        if (this.playMode != 0 && getMax() > 0) {
            mark = Math.min(width / 2f, (right - left) * this.intervalMillis / (float) getMax());
        }
        int saved = this.trackPaint.getColor();
        for (int i = 0; i < count; i++) {
            float start = left + i * width;
            this.trackPaint.setColor(i % 2 == 0 ? light : dark);
            canvas.drawRect(start, top, start + width, bottom, this.trackPaint);
            if (i > 0 && mark > 0f) {
                // A gap shows as a pale band after the join, an overlap as a darker band across it.
                this.trackPaint.setColor(this.playMode == 1 ? 0xCCFFFFFF : this.themeColor);
                if (this.playMode == 1) {
                    canvas.drawRect(start, top - 1, start + mark, bottom + 1, this.trackPaint);
                } else {
                    canvas.drawRect(start - mark / 2f, top, start + mark / 2f, bottom, this.trackPaint);
                }
            }
        }
        this.trackPaint.setColor(saved);
    }
}
