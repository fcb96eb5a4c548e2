/*
 * Draws a mixing timeline with two stacked bars, time labels above them, and a draggable thumb
 * made of a vertical line and a circle that marks the current position. setRange sets the total
 * and the progress in one unit, which the labels format as milliseconds. setPosition clamps the
 * position, and onDraw lays everything out from the paddings and dimension resources, saving the
 * thumb's touch area in thumbRect. Touches pass through a GestureDetector: onDown starts a drag
 * only inside thumbRect, onScroll moves the position with the finger and asks the listener to
 * seek, and an up or cancel ends the drag. While limitToProgress is set, the position cannot pass
 * progress.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.f0_2;

import app.popup.MixStateListener;

import com.prisario.ringtone.activity.AudioMixActivity;

import tool.music.ringtonemaker.R;

public class AudioMixDragView extends View implements GestureDetector.OnGestureListener {
    private int backgroundColor = 0x33000000;
    private int trackColor = 0x4047bc90; // 轨道区域背景色
    private int progressColor = 0xff47bc90;// 进度条底部颜色
    private int textColor = 0xff888888;// 进度条文字颜色
    private int highlightTextColor = 0xffffffff;// 高亮文字颜色
    private int thumbColor = 0xffffffff;// 圆颜色
    private int textSizeSp = 12; // 文字大小，单位为sp
    private float topPadding = 35;// 第一个矩形顶部的空白距离
    private float rectHeight = 90;// 矩形区域的高度
    private float middlePadding = 20;// 两个矩形区域的中间空白距离
    private float bottomPadding = 25; // 最下面矩形区域底部的空白距离
    private float circleRadius = 10; // 下面矩形区域中小圆的半径
    private float strokeWidth = 1.5f; // 画笔宽度
    private float textPadding = 3; // 文字和矩形的上下间距

    // 上面矩形的范围
    private RectF trackRect = new RectF();
    // 进度条矩形的范围
    private RectF playedRect = new RectF();
    // 圆圈的位置范围
    private RectF thumbRect = new RectF();
    /**
     * Content height without view padding. It is used by onMeasure and rebuilt by setRectHeight.
     */
    private int viewHeight;
    private float baseline;
    private Paint barPaint;
    private Paint textPaint;
    private Paint thumbPaint;
    /**
     * Total length. At zero, no progress is drawn, no labels beyond the start label, no thumb, and
     * no drag can start.
     */
    private int total;
    private int progress;
    /**
     * Thumb position, kept within 0 and either progress or total, depending on limitToProgress.
     */
    private int position;
    /**
     * Added around the thumb circle so it is easier to grab.
     */
    private int touchSlop;
    private boolean dragging;
    private MixStateListener listener;
    private boolean limitToProgress = true;
    private GestureDetector gestureDetector;

    public AudioMixDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioMixDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rectHeight = getResources().getDimension(R.dimen.audio_mix_drag_view_rect_height);
        topPadding = getResources().getDimension(R.dimen.audio_mix_drag_view_top_padding);
        middlePadding = getResources().getDimension(R.dimen.audio_mix_drag_view_middle_padding);
        bottomPadding = getResources().getDimension(R.dimen.audio_mix_drag_view_bottom_padding);
        circleRadius = getResources().getDimension(R.dimen.audio_mix_drag_view_circle_radius);
        strokeWidth = f0_2.d(context, strokeWidth);
        textPadding = f0_2.d(context, textPadding);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // With top 35, bar 90, middle 20, bottom 25 and radius 10, this is 35 + 180 + 20 + 25 + 20
        // = 280.
        viewHeight = (int) (topPadding + 2 * rectHeight + middlePadding + bottomPadding + 2 * circleRadius);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(backgroundColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(f0_2.o(context, textSizeSp));
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStrokeWidth(strokeWidth);
        thumbPaint.setStyle(Paint.Style.FILL);

        gestureDetector = new GestureDetector(context, this);
        // With long press on, a held finger would stop scroll callbacks, so slow drags would
        // freeze.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public final boolean isDragging() {
        return dragging;
    }

    public final void setLimitToProgress(boolean limitToProgress) {
        this.limitToProgress = limitToProgress;
        postInvalidate();
    }

    /**
     * 设置总时长
     *
     * @param duration    总时长
     * @param progress    进度条完成的位置
     */
    public final void setRange(int duration, int progress) {
        total = duration;
        // Clamps progress into 0..duration. With duration 5000, a progress of 7000 becomes 5000.
        this.progress = Math.max(0, Math.min(duration, progress));
        postInvalidate();
    }

    public final void setListener(MixStateListener listener) {
        this.listener = listener;
    }

    public final void setPosition(int position) {
        // With progress 3000 and total 8000, asking for 5000 gives 3000 when limited and 5000
        // otherwise.
        this.position = Math.max(0, Math.min(limitToProgress ? this.progress : this.total, position));
        postInvalidate();
    }

    public final void setRectHeight(int height) {
        this.rectHeight = height;
        // Only viewHeight changes here, and the new height is picked up at the next measure pass.
        viewHeight = (int) (topPadding + 2 * rectHeight + middlePadding + bottomPadding + 2 * circleRadius);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor); // 背景

        float startX = getPaddingLeft();
        float endX = getWidth() - getPaddingRight();
        float top = getPaddingTop() + topPadding;
        float bottom = top + rectHeight;

        trackRect.set(startX, top, endX, bottom);

        playedRect.set(trackRect);
        // The lower bar is a copy of the upper one, moved down by one bar height plus the middle
        // gap.
        playedRect.offset(0, rectHeight + middlePadding);

        if (total > 0) {
            float start = playedRect.left;
            // Right edge of the progress. With a 400-px bar, progress 2500 and total 10000, it
            // lies 100 px from the left.
            float end = start + (1.0f * trackRect.width() * progress / total);

            // When limited, the whole upper bar is painted in the track color first, then trimmed
            // so the progress color covers only the part up to progress.
            if (limitToProgress) {
                barPaint.setColor(trackColor);
                canvas.drawRect(trackRect, barPaint);

                trackRect.right = end;
            }
            // 绘制播放区域的背景
            barPaint.setColor(progressColor);
            // When not limited, the upper bar stays full width and is painted entirely in the
            // progress color.
            canvas.drawRect(trackRect, barPaint);
            // 绘制已经播放的区域
            playedRect.right = end;
        } else {
            // With no total, the upper bar and then the full-width lower bar are both painted in
            // the track color.
            barPaint.setColor(trackColor);
            canvas.drawRect(trackRect, barPaint);
        }
        canvas.drawRect(playedRect, barPaint);

        // 绘制左上角文字
        textPaint.setColor(textColor);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float textHeight = textPaint.getTextSize() + 4;

        // Kept in a field because the thumb line below starts from it.
        baseline = getPaddingTop() + f0_2.h(textPaint, textHeight / 2);

        // 绘制左上角开始时间
        canvas.drawText("00:00.0", getPaddingLeft(), baseline, textPaint);

        // The position label uses the highlight color and is drawn last, so it overlaps the
        // progress and total labels.
        if (total > 0) {
            drawTime(canvas, baseline, width, progress, true);
            drawTime(canvas, baseline, width, total, false);
            textPaint.setColor(highlightTextColor);
            drawTime(canvas, baseline, width, position, false);
        }

        // 绘制当前时间的圈圈
        thumbRect.set(0, 0, 0, 0);
        if (total > 0) {
            thumbPaint.setColor(thumbColor);
            float width2 = getWidth() - getPaddingLeft() - getPaddingRight();
            float startY = baseline + textPadding;
            // Leaves room for the circle's diameter, so the circle, centred at stopY + radius,
            // ends at the view's bottom edge.
            float stopY = getHeight() - 2 * circleRadius;
            // With left padding 16, width 400, position 2500 and total 10000, the thumb is at x =
            // 116.
            float startX2 = getPaddingLeft() + width2 * position / total;
            canvas.drawLine(startX2, startY, startX2, stopY, thumbPaint);

            canvas.drawCircle(startX2, stopY + circleRadius, circleRadius, thumbPaint);

            thumbRect.set(startX2 - circleRadius, stopY + circleRadius - circleRadius, startX2 + circleRadius, stopY + circleRadius + circleRadius);
            // A negative inset grows the hit area by touchSlop on each side.
            thumbRect.inset(-touchSlop, -touchSlop);
        }
    }

    /**
     * 格式化为时间并绘制
     */
    private void drawTime(Canvas canvas, float baseline, float width, int time, boolean avoidEdge) {
        int mm = 0;
        int ss = 0;
        String timeText = null;
        // Times of 1 or less read as zero, and any time from 2 to 999 is shown as one second.
        if (time <= 1) {
            timeText = "00:00.0";
        } else if (time < 1000) {
            timeText = "00:01.0";
        } else {
            // For 75430: 75 s gives minutes 1 and seconds 15, and 430 / 100 gives tenths 4, so the
            // text is "01:15.4".
            long totalTime = time / 1000;
            mm = (int) (totalTime / 60);
            ss = (int) (totalTime % 60);

            StringBuilder sb = new StringBuilder();
            if (mm == 0) {
                sb.append("00:");
            } else if (mm < 10) {
                sb.append("0").append(mm).append(":");
            } else {
                sb.append(mm).append(":");
            }
            if (ss == 0) {
                sb.append("00");
            } else if (ss < 10) {
                sb.append("0").append(ss);
            } else {
                sb.append(ss);
            }
            sb.append(".");
            sb.append((int) ((time % 1000) / 100));
            timeText = sb.toString();
        }

        float timeTextWidth = textPaint.measureText(timeText);
        float endX = width - timeTextWidth;
        // Centres the label on the time's x. With width 400, time 2500, total 10000 and a 40-px
        // label, this is 100 - 20 = 80.
        float startX = time * width / total - timeTextWidth / 2;
        // Moves the label out of the left and right edge zones, so it does not land on the start
        // label or the total label.
        if (avoidEdge) {
            if (startX <= timeTextWidth) {
                startX = timeTextWidth + textPadding * 2;
            } else if (startX >= endX - timeTextWidth) {
                startX = endX - timeTextWidth - textPadding * 2;
            }
        }
        // 绘制时间
        canvas.drawText(timeText, getPaddingLeft() + Math.max(0, Math.min(startX, endX)), baseline, textPaint);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width that super measured, but the height always comes from the content height
        // plus padding, whatever the height spec asks for.
        setMeasuredDimension(getMeasuredWidth(), getPaddingTop() + viewHeight + getPaddingBottom());
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        dragging = false;
        if (total > 0 && thumbRect.contains(e.getX(), e.getY())) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Also called directly from onTouchEvent on up or cancel, which ends any drag.
        dragging = false;
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (dragging) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            // distanceX is the previous x minus the current x, so subtracting it follows the
            // finger. With width 400, total 10000 and position 2500 (100 px), moving right 20 px
            // gives 120 px.
            float pos = Math.max(0, Math.min(1.0f * width * position / total - distanceX, width));
            // Converts back to time, truncating: 120 px gives 3000. If limited with progress 2800,
            // the stored position becomes 2800.
            int p = (int) (1.0f * total * pos / width);
            this.position = limitToProgress ? Math.min(p, progress) : p;
            if (listener != null) {
                ((AudioMixActivity) listener).seekTo(this.position);
            }

            invalidate();

            return true;
        }
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The GestureDetector calls onSingleTapUp only for taps, not at the end of a scroll, so
        // the drag is cleared here before forwarding.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            onSingleTapUp(event);
        }
        return gestureDetector.onTouchEvent(event);
    }
}
