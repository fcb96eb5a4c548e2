package com.prisario.ringtone.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The live level meter of the recorder: one centred bar per recorded level, the newest at the
 * right edge, scaled against the loudest level so far.
 */
public class RecordWaveView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Number> levels = new ArrayList<>();
    private final float barWidth;
    private final float barGap;
    private int max = 1;

    public RecordWaveView(Context context) {
        this(context, null);
    }

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        this.barWidth = 2 * density;
        this.barGap = 1.5f * density;
        this.barPaint.setColor(0xFF3D7CFF);
        this.linePaint.setColor(0x553D7CFF);
        this.linePaint.setStrokeWidth(density);
    }

    /** data holds the recorded levels (numbers, oldest first); max is the largest possible level. */
    public void setWaveData(LinkedList data, int max) {
        this.levels.clear();
        if (data != null) {
            // The list is filled on the recording thread: copy it before drawing.
            for (Object value : data.toArray()) {
                if (value instanceof Number) {
                    this.levels.add((Number) value);
                }
            }
        }
        this.max = Math.max(1, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float centerY = getPaddingTop() + height / 2f;
        canvas.drawLine(getPaddingLeft(), centerY, getPaddingLeft() + width, centerY, this.linePaint);
        float step = this.barWidth + this.barGap;
        int visible = (int) (width / step);
        int first = Math.max(0, this.levels.size() - visible);
        float x = getPaddingLeft() + width - (this.levels.size() - first) * step;
        for (int i = first; i < this.levels.size(); i++) {
            float level = Math.min(1f, Math.abs(this.levels.get(i).floatValue()) / this.max);
            float half = Math.max(this.barWidth / 2f, level * height / 2f);
            canvas.drawRect(x, centerY - half, x + this.barWidth, centerY + half, this.barPaint);
            x += step;
        }
    }
}
