/*
 * Draws an audio's per-frame gains as a trim waveform and lets the user drag the start and end
 * handles, scroll when zoomed, and tap to play. setSource must come first: it builds the
 * normalised levels from the player's info and resets the selection, zoom and offset. Times and
 * pixels convert through offset and msPerPixel, which depend on duration, zoomLevel and the view
 * width, so drawing and touch handling share that state. Selection changes go to the
 * AudioTrimCallback, and finishing a handle drag asks it to reset the selection.
 */
package com.prisario.ringtone.model.soundclip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.popup.AudioTrimCallback;
import app.audio.AudioPlayInfo;
import app.editor.AudioPlayer;

/**
 * The trim waveform: the audio's frame gains drawn as a mirrored wave, the selection between two
 * draggable handles, the play position, and an optional time ruler. Zooming halves or doubles
 * the milliseconds per pixel; when zoomed, dragging outside the handles scrolls.
 */
public class AudioWaveView extends View {
    /**
     * At level 6 one screen shows a 64th of the audio, since each level halves the visible
     * duration.
     */
    private static final int MAX_ZOOM = 6;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rulerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * 8 dp. The wave is inset by it on both sides, the knobs are drawn with it, and twice it is
     * the touch range for grabbing a handle.
     */
    private final float handleRadius;

    private AudioTrimCallback listener;
    private AudioPlayer source;
    private AudioPlayInfo playInfo;
    private float[] levels;
    private int duration;
    private int startTime;
    private int endTime;
    private int playPosition;
    private boolean playing;
    private boolean touchable = true;
    private boolean guideVisible;
    private int zoomLevel;
    /** First millisecond shown at the left edge. */
    private float offset;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_START = 1;
    private static final int DRAG_END = 2;
    private static final int DRAG_SCROLL = 3;
    /**
     * Chosen on ACTION_DOWN and kept until the gesture ends; downX tells a tap from a drag and
     * lastX gives the step for scrolling.
     */
    private int dragMode = DRAG_NONE;
    private float downX;
    private float lastX;
    private boolean moved;

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.density = context.getResources().getDisplayMetrics().density;
        this.handleRadius = 8 * this.density;
        this.wavePaint.setColor(0xFF9E9E9E);
        this.selectedWavePaint.setColor(0xFF3D7CFF);
        this.selectionPaint.setColor(0x223D7CFF);
        this.handlePaint.setColor(0xFF3D7CFF);
        this.handlePaint.setStrokeWidth(2 * this.density);
        this.playPaint.setColor(0xFFFF5252);
        this.playPaint.setStrokeWidth(2 * this.density);
        this.rulerPaint.setColor(0xFF9E9E9E);
        this.rulerPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        this.rulerPaint.setStrokeWidth(this.density);
    }

    public void setListener(AudioTrimCallback listener) {
        this.listener = listener;
    }

    /** Shows the audio of the player; the selection becomes the whole audio and the zoom resets. */
    public void setSource(AudioPlayer player, int duration) {
        this.source = player;
        this.playInfo = player == null ? null : player.getPlayInfo();
        this.duration = Math.max(0, duration);
        // Levels may be null, in which case onDraw shows a flat line.
        this.levels = buildLevels(this.playInfo);
        this.startTime = 0;
        this.endTime = this.duration;
        this.playPosition = 0;
        this.zoomLevel = 0;
        this.offset = 0;
        invalidate();
    }

    /** Frame gains scaled to 0..1 against the loudest frame. */
    private static float[] buildLevels(AudioPlayInfo info) {
        if (info == null) {
            return null;
        }
        int[] gains = info.getFrameGains();
        if (gains == null || gains.length == 0) {
            return null;
        }
        // Uses no more frames than the gain array holds, and at least one.
        int frames = Math.min(gains.length, Math.max(1, info.getNumFrames()));
        // Starting at 1 avoids dividing by zero when every gain is 0; gains {2, 4, 8} become
        // {0.25, 0.5, 1}.
        float max = 1f;
        for (int i = 0; i < frames; i++) {
            max = Math.max(max, gains[i]);
        }
        float[] levels = new float[frames];
        for (int i = 0; i < frames; i++) {
            levels[i] = gains[i] / max;
        }
        return levels;
    }

    public AudioPlayInfo getPlayInfo() {
        return this.playInfo;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public int getEndTime() {
        return this.endTime;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        // Ends any drag in progress so later move events do nothing.
        if (!touchable) {
            this.dragMode = DRAG_NONE;
        }
    }

    public void setGuideVisible(boolean visible) {
        this.guideVisible = visible;
        invalidate();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    public void setPlayPosition(int position) {
        this.playPosition = Math.max(0, Math.min(position, this.duration));
        if (this.playing && this.zoomLevel > 0) {
            // Keeps the play position on screen while playing.
            float visible = visibleDuration();
            if (this.playPosition < this.offset || this.playPosition > this.offset + visible) {
                // Puts the position a quarter of the screen in from the left: with 15000 ms
                // visible and position 20000, the offset becomes 16250, then clamped by setOffset.
                setOffset(this.playPosition - visible / 4f);
            }
        }
        invalidate();
    }

    /**
     * Selects the whole audio; the time editor and player follow, both on the user's reset (true)
     * and when a newly loaded audio is shown (false), whose time editor was just reset to 0..0.
     */
    public void setSelectAll(boolean byUser) {
        // Unlike the setters below, this always notifies the listener, first the start and then
        // the end.
        this.startTime = 0;
        this.endTime = this.duration;
        invalidate();
        if (this.listener != null) {
            this.listener.onTimeStartMoved(this.startTime, true);
            this.listener.onTimeEndMoved(this.endTime, true);
        }
    }

    public void setStartSelection(int time, boolean notify) {
        // The start cannot pass the end: with the end at 5000, asking for 7000 gives 5000.
        this.startTime = Math.max(0, Math.min(time, this.endTime));
        invalidate();
        if (notify && this.listener != null) {
            this.listener.onTimeStartMoved(this.startTime, true);
        }
    }

    public void setEndSelection(int time, boolean notify) {
        // The end stays between the start and the duration.
        this.endTime = Math.max(this.startTime, Math.min(time, this.duration));
        invalidate();
        if (notify && this.listener != null) {
            this.listener.onTimeEndMoved(this.endTime, true);
        }
    }

    /** Starts the selection at time even past its end: the end then moves to the end of the audio. */
    public void moveStart(int time) {
        int start = Math.max(0, Math.min(time, this.duration));
        // Without moving the end first, setStartSelection would clamp the start back to the old
        // end: with 1000..5000 in 10000 ms, moveStart(8000) gives 8000..10000 rather than
        // 5000..5000.
        if (start > this.endTime) {
            this.endTime = this.duration;
            if (this.listener != null) {
                this.listener.onTimeEndMoved(this.endTime, true);
            }
        }
        setStartSelection(start, true);
    }

    public boolean canZoomIn() {
        // Allows a step only below MAX_ZOOM and while the halved ms per pixel stays at least 1;
        // with 60000 ms over 600 px (100 ms/px), all six levels are reachable, ending near 1.56
        // ms/px.
        return this.duration > 0 && this.zoomLevel < MAX_ZOOM && msPerPixel() / 2f >= 1f;
    }

    public boolean canZoomOut() {
        return this.zoomLevel > 0;
    }

    public void zoomIn() {
        if (!canZoomIn()) {
            return;
        }
        // Keeps the centre time in place: at level 0 with 60000 ms the centre is 30000; level 1
        // shows 30000 ms, so the offset becomes 15000.
        float center = this.offset + visibleDuration() / 2f;
        this.zoomLevel++;
        setOffset(center - visibleDuration() / 2f);
        invalidate();
        if (this.listener != null) {
            this.listener.updateZoomButtons();
        }
    }

    public void zoomOut() {
        if (!canZoomOut()) {
            return;
        }
        // Same centring as zoomIn; setOffset pulls the window back inside the audio when the wider
        // view would run past either end.
        float center = this.offset + visibleDuration() / 2f;
        this.zoomLevel--;
        setOffset(center - visibleDuration() / 2f);
        invalidate();
        if (this.listener != null) {
            this.listener.updateZoomButtons();
        }
    }

    /**
     * Drops the player, its info, the levels and the listener, so no further callbacks are sent;
     * the view is not redrawn here.
     */
    public void release() {
        this.source = null;
        this.playInfo = null;
        this.levels = null;
        this.listener = null;
        this.playing = false;
    }

    private int waveWidth() {
        // Width left for the wave after padding and one handle radius on each side, never below 1,
        // so msPerPixel cannot divide by zero.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - (int) (2 * this.handleRadius));
    }

    private float waveLeft() {
        return getPaddingLeft() + this.handleRadius;
    }

    private float visibleDuration() {
        // Halves with each zoom level: 60000 ms at level 2 shows 15000 ms.
        return this.duration / (float) (1 << this.zoomLevel);
    }

    private float msPerPixel() {
        return visibleDuration() / waveWidth();
    }

    private void setOffset(float offset) {
        // Keeps the window inside the audio, from 0 to duration minus the visible span, so at
        // level 0 the offset is always 0.
        float maxOffset = Math.max(0f, this.duration - visibleDuration());
        this.offset = Math.max(0f, Math.min(offset, maxOffset));
    }

    private float timeToX(float time) {
        // Inverse of xToTime, without clamping; times outside the window give an x outside the
        // wave.
        return waveLeft() + (time - this.offset) / msPerPixel();
    }

    private int xToTime(float x) {
        float time = this.offset + (x - waveLeft()) * msPerPixel();
        // Clamped to 0..duration and rounded, so a touch past either side maps to the audio's
        // ends.
        return Math.round(Math.max(0f, Math.min(time, this.duration)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a source with a positive duration is set; the same check blocks
        // touches.
        if (this.duration <= 0) {
            return;
        }
        // Leaves two handle radii above and below for the knobs, which are drawn outside the wave.
        float top = getPaddingTop() + this.handleRadius * 2;
        float bottom = getHeight() - getPaddingBottom() - this.handleRadius * 2;
        float centerY = (top + bottom) / 2f;
        float halfHeight = (bottom - top) / 2f;
        float startX = timeToX(this.startTime);
        float endX = timeToX(this.endTime);
        canvas.drawRect(startX, top, endX, bottom, this.selectionPaint);

        float left = waveLeft();
        int width = waveWidth();
        if (this.levels != null) {
            float framesPerMs = this.levels.length / (float) this.duration;
            // Each pixel column covers msPerPixel ms and shows the loudest frame in that span.
            // With 1000 frames over 60000 ms at 100 ms/px, column 10 spans 1000..1100 ms, which is
            // frames 16 and 17.
            for (int x = 0; x < width; x++) {
                float t0 = this.offset + x * msPerPixel();
                float t1 = t0 + msPerPixel();
                int f0 = Math.min(this.levels.length - 1, (int) (t0 * framesPerMs));
                // At least one frame per column, so when zoomed past one frame per pixel,
                // neighbouring columns repeat a frame rather than showing nothing.
                int f1 = Math.min(this.levels.length, Math.max(f0 + 1, (int) (t1 * framesPerMs)));
                float level = 0f;
                for (int f = f0; f < f1; f++) {
                    level = Math.max(level, this.levels[f]);
                }
                float px = left + x;
                // A minimum height of half a dp keeps silence visible as a hairline.
                float h = Math.max(this.density / 2f, level * halfHeight);
                // Columns between the handles take the selected colour.
                boolean selected = px >= startX && px <= endX;
                canvas.drawLine(px, centerY - h, px, centerY + h, selected ? this.selectedWavePaint : this.wavePaint);
            }
        } else {
            canvas.drawLine(left, centerY, left + width, centerY, this.wavePaint);
        }

        if (this.guideVisible) {
            drawRuler(canvas, top);
        }

        // Handles: a line across the wave with a knob at the top (start) or the bottom (end).
        canvas.drawLine(startX, top, startX, bottom, this.handlePaint);
        canvas.drawCircle(startX, top - this.handleRadius, this.handleRadius, this.handlePaint);
        canvas.drawLine(endX, top, endX, bottom, this.handlePaint);
        canvas.drawCircle(endX, bottom + this.handleRadius, this.handleRadius, this.handlePaint);

        float playX = timeToX(this.playPosition);
        // The play line is drawn only while its time falls inside the visible window.
        if (playX >= left && playX <= left + width) {
            canvas.drawLine(playX, top, playX, bottom, this.playPaint);
        }
    }

    /** Ticks every second (or every 5 / 10 / 30 s when they would crowd), with a label every 5 ticks. */
    private void drawRuler(Canvas canvas, float top) {
        int[] steps = {1000, 5000, 10000, 30000, 60000};
        // Falls back to 60 s when even those ticks would be under 12 dp apart.
        int step = steps[steps.length - 1];
        for (int candidate : steps) {
            // Takes the smallest step whose ticks are at least 12 dp apart on screen.
            if (candidate / msPerPixel() >= 12 * this.density) {
                step = candidate;
                break;
            }
        }
        // Rounds the offset down to a multiple of the step so ticks sit on whole steps: offset
        // 12300 with step 5000 starts at 10000, just left of the wave.
        int first = (int) (this.offset / step) * step;
        float end = this.offset + visibleDuration();
        for (int t = first; t <= end; t += step) {
            float x = timeToX(t);
            // A tick is major when its count of whole steps is a multiple of 5; with 1 s steps,
            // 65000 is major and labelled 1:05.
            boolean major = (t / step) % 5 == 0;
            canvas.drawLine(x, top, x, top + (major ? 8 : 4) * this.density, this.rulerPaint);
            if (major) {
                int seconds = t / 1000;
                canvas.drawText(String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60),
                        x + 2 * this.density, top + 16 * this.density, this.rulerPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass through while disabled, untouchable or empty.
        if (!this.touchable || !isEnabled() || this.duration <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = x;
                this.lastX = x;
                this.moved = false;
                float startX = timeToX(this.startTime);
                float endX = timeToX(this.endTime);
                // A handle is grabbed within two knob radii horizontally; when both are in range
                // the nearer one wins, and the start wins a tie.
                float slop = this.handleRadius * 2;
                float toStart = Math.abs(x - startX);
                float toEnd = Math.abs(x - endX);
                if (toStart <= slop && toStart <= toEnd) {
                    this.dragMode = DRAG_START;
                } else if (toEnd <= slop) {
                    this.dragMode = DRAG_END;
                } else {
                    // Any other touch may become a scroll or, if it does not move, a tap.
                    this.dragMode = DRAG_SCROLL;
                }
                if (this.dragMode != DRAG_SCROLL && this.listener != null) {
                    // Tells the callback which time is being edited: true for the start handle.
                    this.listener.setTimeDisplay(this.dragMode == DRAG_START);
                }
                // Keeps parent scrolling containers from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                // Movement over 4 dp turns the gesture from a tap into a drag.
                if (Math.abs(x - this.downX) > 4 * this.density) {
                    this.moved = true;
                }
                if (this.dragMode == DRAG_START) {
                    setStartSelection(xToTime(x), true);
                } else if (this.dragMode == DRAG_END) {
                    setEndSelection(xToTime(x), true);
                } else if (this.dragMode == DRAG_SCROLL && this.zoomLevel > 0) {
                    // The content follows the finger, so the offset moves opposite to it; at level
                    // 0 scrolling is skipped because the whole audio is already shown.
                    setOffset(this.offset - (x - this.lastX) * msPerPixel());
                    invalidate();
                }
                this.lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (this.dragMode == DRAG_SCROLL && !this.moved && this.listener != null) {
                    // A tap plays from the tapped time.
                    this.listener.playFromPosition(xToTime(x));
                } else if ((this.dragMode == DRAG_START || this.dragMode == DRAG_END) && this.listener != null) {
                    // Ending a handle drag, by release here or by cancel below, calls
                    // resetSelection(false) on the callback.
                    this.listener.resetSelection(false);
                }
                this.dragMode = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if ((this.dragMode == DRAG_START || this.dragMode == DRAG_END) && this.listener != null) {
                    this.listener.resetSelection(false);
                }
                this.dragMode = DRAG_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
