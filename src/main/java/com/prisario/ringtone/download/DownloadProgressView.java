/*
 * Draws a round download button whose look depends on state. State 0 shows a track circle with a
 * downward arrow, state 1 a circle with two lines from the centre, one straight up and one turned
 * 115 degrees, state 2 the track with a clockwise progress arc from the top and a percent label,
 * and state 3 draws nothing. The circle fits a square centred in the padded area, computed in
 * onSizeChanged. Within this class, only showProgress changes state, while setProgress updates the
 * arc and text.
 */
package com.prisario.ringtone.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.j_2;
import androidx.core.view.f0_2;

public class DownloadProgressView extends View {
    private RectF arcBounds;
    private Paint paint;
    private int progressColor;
    private String progressText;
    private int state;
    private int trackColor;
    private Paint textPaint;
    /**
     * Expected as a fraction of one: 0.5 sweeps 180 degrees and shows "50%".
     */
    private float progress;

    public DownloadProgressView(Context context, AttributeSet set) {
        super(context, set);
        state = 0;
        progress = 0.0f;
        progressText = "0%";
        // Packed ARGB colours; trackColor paints both the background circle and the percent text.
        trackColor = -855638017;
        progressColor = -12517496;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        paint = new Paint(1);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(f0_2.d(getContext(), 3.0f));
        textPaint = new Paint(1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the label is 10sp and follows the user's font
        // scale.
        textPaint.setTextSize(TypedValue.applyDimension(2, 10, getResources().getDisplayMetrics()));
        invalidate();
        arcBounds = new RectF();
    }

    public final void setProgress(float f) {
        progress = f;
        // The cast truncates, so 0.999 shows "99%" rather than "100%".
        progressText = j_2.d(new StringBuilder(), (int) (f * 100.0f), "%");
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (3 == state) {
            return;
        }
        paint.setColor(trackColor);
        // In Android's angles 0 points right and sweeps go clockwise, so 270 starts at the top.
        canvas.drawArc(arcBounds, 270.0f, 360.0f, false, paint);
        int i = state;
        if (i == 0) {
            float width = getWidth() / 2;
            // The arrow shaft spans the middle 40% of the height: with a height of 100 it runs
            // from 30 to 70, and two 10-pixel head lines go back up from the tip at 70.
            float height = getHeight() * 0.4f;
            float height2 = (getHeight() + height) / 2.0f;
            canvas.drawLine(width, (getHeight() - height) / 2.0f, width, height2, paint);
            canvas.drawLine(width, height2, width - 10.0f, height2 - 10.0f, paint);
            canvas.drawLine(width, height2, width + 10.0f, height2 - 10.0f, paint);
        } else if (1 == i) {
            float width2 = getWidth() / 2;
            float height3 = getHeight() / 2;
            float height4 = getHeight() * 0.25f;
            float height5 = getHeight() * 0.28f;
            canvas.drawLine(width2, height3, width2, height3 - height4, paint);
            canvas.save();
            canvas.rotate(115.0f, width2, height3);
            canvas.drawLine(width2, height3, width2, height3 - height5, paint);
            canvas.restore();
        } else if (2 == i) {
            paint.setColor(progressColor);
            canvas.drawArc(arcBounds, 270.0f, progress * 360.0f, false, paint);
            if (progressText != null) {
                textPaint.setColor(trackColor);
                canvas.drawText(progressText, getWidth() / 2, f0_2.h(textPaint, getHeight() / 2), textPaint);
            }
        }
    }

    public final void showProgress() {
        // Already showing progress, so the visibility change and redraw are skipped.
        if (state == 2) {
            return;
        }
        state = 2;
        setVisibility(View.VISIBLE);
        invalidate();
    }

    @Override
    protected final void onSizeChanged(int currentWidth, int currentHeight, int oldWidth, int oldHeight) {
        int min = Math.min(currentWidth - getPaddingLeft() - getPaddingRight(), currentHeight - getPaddingTop() - getPaddingBottom());
        // Centres a square with the smaller padded side. A 120x100 view with no padding gives min
        // 100 and bounds (10, 0, 110, 100); the division is done in integers before the values
        // become floats.
        arcBounds.set((currentWidth - min) / 2, (currentHeight - min) / 2, (currentWidth + min) / 2, (min + currentHeight) / 2);
    }
}
