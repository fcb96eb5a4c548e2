/*
 * Dims the screen behind a guide and cuts out a spotlight. When a target is set and laid out, the
 * layout draws its background and children into an offscreen layer and then erases a rounded
 * rectangle where the target appears. setTargetView and setRadius only store their values and
 * request a redraw. The target's window position is converted into this layout's coordinates on
 * every draw. With no target, or a target of zero size, the layout draws normally.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The dimmed backdrop of a first-use guide: its background and children are drawn, then a
 * rounded hole is cut where the target view sits, so the real screen shows through there.
 */
public class MainGuideBgFrameLayout extends FrameLayout {
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    /**
     * Reused on every draw so that draw() does not allocate.
     */
    private final int[] location = new int[2];
    private final int[] targetLocation = new int[2];
    private View targetView;
    private float radius;

    public MainGuideBgFrameLayout(Context context) {
        this(context, null);
    }

    public MainGuideBgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR mode erases the pixels it covers to transparent instead of painting a colour.
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Without this the ViewGroup is flagged will-not-draw, and the overridden draw() that cuts
        // the hole would be skipped.
        setWillNotDraw(false);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        View target = this.targetView;
        // Zero width or height means the target has not been laid out, so there is no position to
        // cut out yet.
        if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
            super.draw(canvas);
            return;
        }
        // The layer confines the CLEAR to this layout's own pixels; when the layer is composited,
        // the hole shows whatever lies behind.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.draw(canvas);
        getLocationInWindow(this.location);
        target.getLocationInWindow(this.targetLocation);
        // For example, with this layout at window position (0, 72) and the target at (40, 200),
        // the hole's top-left corner is (40, 128).
        float left = this.targetLocation[0] - this.location[0];
        float top = this.targetLocation[1] - this.location[1];
        this.hole.set(left, top, left + target.getWidth(), top + target.getHeight());
        canvas.drawRoundRect(this.hole, this.radius, this.radius, this.clearPaint);
        canvas.restoreToCount(saved);
    }
}
