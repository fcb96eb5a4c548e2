/*
 * Draws a circular progress badge. States 1 and 2 show a dark translucent disc, a white outline, a
 * theme-colored arc and a centered percentage, using zero or the current progress; states 0 and 3
 * draw nothing. onMeasure makes the view square, which lets onDraw use half the width as both
 * center coordinates. onSizeChanged scales the stroke and text size from the width.
 */
package com.prisario.ringtonemaker.downloadmusic.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tool.music.ringtonemaker.R;

public class DownloadProgressView2 extends View {
    private String progressText;
    private float progress;
    private Paint progressPaint;
    private Paint textPaint;
    private Rect textBounds;
    private Paint backgroundPaint;
    private Paint outlinePaint;
    private float strokeWidth;
    /**
     * 0 and 3 draw nothing, 1 shows the frame at 0 %, and 2 shows the frame at the current
     * progress.
     */
    private int state = 0;


    public DownloadProgressView2(Context context, AttributeSet attrs) {
        super(context, attrs);


        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setColor(0x4d000000);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xffffffff);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(getResources().getColor(R.color.theme_color));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xffffffff);

        textBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (3 == state || 0 == state) {
            // do not draw
        } else {
            float center = getWidth() / 2.0f;
            // The disc is inset half a pixel so its antialiased edge is not cut off at the view
            // border.
            canvas.drawCircle(center, center, center - 0.5f, backgroundPaint);
            canvas.drawCircle(center, center, center - strokeWidth / 2.0f, outlinePaint);
            if (1 == state) {
                drawProgressArc(canvas, 0.0f);
                drawProgressText(canvas, center, 0.0f);
            } else if (2 == state) {
                drawProgressArc(canvas, progress);
                drawProgressText(canvas, center, progress);
            }


        }
    }

    private void drawProgressArc(Canvas canvas, float progress) {
        float padding = strokeWidth / 2.0f;
        // The rectangle is inset by half the stroke so the arc's stroke lies inside the view. The
        // arc starts at the top (270 degrees) and is not joined to the center.
        RectF rectF = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        canvas.drawArc(rectF, 270.0f, progress * 360.0f, false, progressPaint);
    }

    private void drawProgressText(Canvas canvas, float center, float progress) {
        // The percentage is truncated, not rounded: progress 0.456 gives 45.6, which is cast to
        // 45, so the text reads 45%.
        progressText = ((int) (100 * progress)) + "%";
        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
        // The text is centered horizontally, and the baseline is moved down by half the measured
        // text height so the glyphs sit near the vertical center.
        canvas.drawText(progressText, center, (center + textBounds.height() / 2f), textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Both sides are forced to the smaller measured one, e.g. 200 by 150 becomes 150 by 150.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 200 px view: stroke 10, outline 9.5 and text size about 66.7, so every size
        // follows the width.
        strokeWidth = w / 20.0f;
        outlinePaint.setStrokeWidth(strokeWidth - 0.5f);
        progressPaint.setStrokeWidth(strokeWidth);
        textPaint.setTextSize(w / 3.0f);
    }
}
