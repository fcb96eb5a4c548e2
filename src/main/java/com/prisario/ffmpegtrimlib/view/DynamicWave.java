/*
 * Custom view that draws a ring and, clipped inside it, a sine-shaped fill whose surface rises
 * with progress. Each onDraw builds the wave path anew. While the view is shown it also advances
 * the phase and requests another frame, so the wave keeps moving. updateProgress clamps the level
 * and asks for a redraw.
 */
package com.prisario.ffmpegtrimlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled with moving water up to the progress level (0-100).
 */
public class DynamicWave extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private int progress;
    private float phase;

    public DynamicWave(Context context) {
        this(context, null);
    }

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0xCC3F8CFF);
        ringPaint.setColor(0xFF3F8CFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void updateProgress(int progress) {
        // Clamps to 0..100: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Leaves room for the ring stroke inside the view's bounds; a view too small for it draws
        // nothing.
        float radius = Math.min(width, height) / 2f - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        // Maps 0% to the circle's bottom and 100% to its top; with radius 100 and progress 25 the
        // surface sits 50 px below the centre.
        float level = cy + radius - 2 * radius * progress / 100f;
        float amplitude = radius / 12f;
        wavePath.reset();
        wavePath.moveTo(cx - radius, cy + radius);
        for (float x = cx - radius; x <= cx + radius; x += 4) {
            // Across the diameter the angle spans -2π to 2π, so two wave periods show, and the
            // phase shifts them sideways.
            double angle = (x - cx) / radius * Math.PI * 2 + phase;
            wavePath.lineTo(x, level + (float) (Math.sin(angle) * amplitude));
        }
        // The path runs from bottom-left along the wave to bottom-right and closes, so the filled
        // area is the water below the surface.
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.close();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // The animation stops while the view is not shown and resumes with the next redraw, such
        // as one caused by updateProgress.
        if (isShown()) {
            phase += 0.15f;
            postInvalidateOnAnimation();
        }
    }
}
