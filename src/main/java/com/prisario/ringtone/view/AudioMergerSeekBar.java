/*
 * Draws a thin horizontal bar as two rounded rectangles: a full-width background and a foreground
 * whose right edge marks a percentage of the width. onSizeChanged records the width and a bar
 * height from f0_2.d, then on the first size change calls setProgress(0) so both rectangles have
 * geometry before the first draw. Each later setProgress call rebuilds both rectangles and posts a
 * redraw.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.f0_2;

import tool.music.ringtonemaker.R;

public class AudioMergerSeekBar extends View {
    private int width, height;
    private Context context;
    private Paint backgroundPaint, progressPaint;
    private RectF backgroundRect, progressRect;
    /**
     * Stays true until the first onSizeChanged, so the zero-progress setup runs once.
     */
    private boolean needsInit = true;

    public AudioMergerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(context.getResources().getColor(R.color.blue_tran4));
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(context.getResources().getColor(R.color.theme_color));

        backgroundRect = new RectF();
        progressRect = new RectF();
    }

    public AudioMergerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // The bar height is taken from f0_2.d, not from h, so it does not follow the view's
        // measured height.
        height = f0_2.d(this.context, 4);
        if (needsInit) {
            setProgress(0);
            needsInit = false;
        }
    }

    /**
     * 设置进度
     */
    public final void setProgress(int progress) {
        backgroundRect.left = 0;
        backgroundRect.right = width;
        backgroundRect.top = 0;
        backgroundRect.bottom = height;

        progressRect.left = 0;
        progressRect.top = 0;
        progressRect.bottom = height;
        // progress is read as a percentage, and the int math truncates: width 333 at progress 33
        // gives 10989 / 100 = 109.
        progressRect.right = width * progress / 100;

        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(backgroundRect, 4, 4, backgroundPaint);
        // Drawn after the background so the filled part sits on top, with the same 4-pixel corner
        // radius.
        canvas.drawRoundRect(progressRect, 4, 4, progressPaint);
    }
}
