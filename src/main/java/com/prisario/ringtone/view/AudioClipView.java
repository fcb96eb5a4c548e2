/*
 * Horizontal clip selector that draws a time range over a track and lets the user drag its start
 * and end thumbs. Times are in milliseconds and are mapped to pixels with proportion, against
 * duration and across the padded content width. Only the first maxLength ms can be selected; this
 * part is drawn as the selected band, with masks left of startTime and right of endTime. onDraw
 * rebuilds the thumb hit rectangles on each frame, and onDown tests touches against the last drawn
 * ones, so a drag can only begin on a thumb that is on screen.
 */
package com.prisario.ringtone.view;

import app.util.ViewStateUtils2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.f0_2;

import tool.music.ringtonemaker.R;

public class AudioClipView extends View implements GestureDetector.OnGestureListener {
	private int backgroundColor;
	private int selectedColor;
	private int maskColor;
	private int lineColor;
	private float strokeWidth;
	private int thumbTop;
	private int thumbSize;
	/**
	 * Upper bound in ms of the selectable range; it must not exceed duration, or only the
	 * background is drawn and no touch is accepted.
	 */
	private int maxLength;
	private int duration;
	private int startTime;
	private int endTime;
	private Paint paint;
	private GestureDetector gestureDetector;
	private RectF backgroundRect;
	private RectF selectedRect;
	private RectF startRect;
	private RectF endRect;
	private boolean draggingStart;
	private boolean draggingEnd;
	private Drawable startThumb;
	private Drawable endThumb;
	private Rect startThumbRect;
	private Rect endThumbRect;

	public AudioClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioClipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		backgroundColor = 1078443152;
		selectedColor = -12075888;
		maskColor = 855638016;
		lineColor = -1;
		strokeWidth = 1.0f;
		thumbTop = 10;
		thumbSize = 30;
		backgroundRect = new RectF();
		selectedRect = new RectF();
		startRect = new RectF();
		endRect = new RectF();
		startThumbRect = new Rect();
		endThumbRect = new Rect();
		startThumb = getResources().getDrawable(R.drawable.clip_thumb);
		endThumb = getResources().getDrawable(R.drawable.clip_thumb);
		strokeWidth = f0_2.d(context, strokeWidth);
		thumbTop = f0_2.d(context, thumbTop);
		thumbSize = f0_2.d(context, thumbSize);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(lineColor);
		paint.setStrokeWidth(strokeWidth);
		// Built-in values: a 60 s track, the first 50 s selectable, and a clip from 15 s to 35 s.
		duration = 60000;
		maxLength = 50000;
		startTime = 15000;
		endTime = 35000;
		postInvalidate();
		gestureDetector = new GestureDetector(context, this);
		// With long press disabled, a thumb held still for a while still delivers scroll events
		// when it then moves.
		gestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		int contentLeft = getPaddingLeft();
		int contentWidth = getContentWidth();
		int contentHeight = getHeight();
		// Cleared before the guard below, so that when the guard fails no stale thumb area is left
		// for onDown to hit.
		startThumbRect.setEmpty();
		endThumbRect.setEmpty();
		backgroundRect.set(contentLeft, 0.0f, contentLeft + contentWidth, contentHeight);
		paint.setColor(backgroundColor);
		canvas.drawRect(backgroundRect, paint);
		if (duration > 0 && maxLength > 0 && maxLength <= duration && getContentWidth() > 0) {
			// Example with a 600 px content width and the defaults: the selected band ends at
			// left+500, the start mask ends at left+150 and the end mask starts at left+350.
			selectedRect.set(contentLeft, 0.0f, contentLeft + proportion(contentWidth, duration, maxLength), contentHeight);
			startRect.set(contentLeft, 0.0f, contentLeft + proportion(contentWidth, duration, startTime), contentHeight);
			endRect.set(contentLeft + proportion(contentWidth, duration, endTime), 0.0f, selectedRect.right, contentHeight);
			paint.setColor(selectedColor);
			canvas.drawRect(selectedRect, paint);
			paint.setColor(maskColor);
			canvas.drawRect(startRect, paint);
			canvas.drawRect(endRect, paint);
			paint.setColor(lineColor);
			canvas.drawLine(startRect.right, 0.0f, startRect.right, contentHeight, paint);
			canvas.drawLine(endRect.left, 0.0f, endRect.left, contentHeight, paint);
			// Each thumb is centred on its boundary line; both share the same top and bottom,
			// thumbSize tall starting at thumbTop.
			startThumbRect.set((int) startRect.right - thumbSize / 2, thumbTop, (int) startRect.right + thumbSize / 2, thumbTop + thumbSize);
			endThumbRect.set((int) endRect.left - thumbSize / 2, startThumbRect.top, (int) endRect.left + thumbSize / 2, startThumbRect.bottom);
			if (startThumb != null) {
				startThumb.setBounds(startThumbRect);
				startThumb.draw(canvas);
			}
			if (endThumb != null) {
				endThumb.setBounds(endThumbRect);
				endThumb.draw(canvas);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		return gestureDetector.onTouchEvent(motionEvent);
	}

	@Override
	public final boolean onDown(MotionEvent motionEvent) {
		int contentWidth;
		boolean allowed;
		int x = (int) motionEvent.getX();
		int y = (int) motionEvent.getY();
		draggingStart = false;
		draggingEnd = false;
		// The end thumb is tested first, so where the two overlap, for example when start equals
		// end, a touch grabs the end thumb.
		if (endThumbRect.contains(x, y)) {
			draggingEnd = true;
			if (startThumb != null) {
				startThumb.setState(ViewStateUtils2.emptyState);
			}
			if (endThumb != null) {
				endThumb.setState(ViewStateUtils2.selectedState);
			}
			invalidate();
		} else if (startThumbRect.contains(x, y)) {
			draggingStart = true;
			if (startThumb != null) {
				startThumb.setState(ViewStateUtils2.selectedState);
			}
			if (endThumb != null) {
				endThumb.setState(ViewStateUtils2.emptyState);
			}
			invalidate();
		}
		// Same validity guard as onDraw; contentWidth only serves as a flag here, 1 when a range
		// can be shown and 0 otherwise.
		if (duration <= 0 || maxLength <= 0 || maxLength > duration || getContentWidth() <= 0) {
			contentWidth = 0;
		} else {
			contentWidth = 1;
		}
		if (contentWidth != 0) {
			if (draggingStart || draggingEnd) {
				allowed = true;
			} else {
				allowed = false;
			}
		} else {
			allowed = false;
		}
		// Returning false from the down event means the view receives none of the rest of the
		// gesture, so touches away from the thumbs do nothing.
		if (allowed) {
			return true;
		}
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent motionEvent) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
		if (draggingStart) {
			// Moving the start thumb shifts the end by the same amount
			int contentWidth = getContentWidth();
			float maxWidth = proportion(contentWidth, duration, maxLength);
			// distanceX is the previous x minus the current x, so subtracting it moves the pixel
			// position with the finger, clamped to [0, maxWidth], and then converts it back to ms.
			// Example: width 600 px, start at 150 px, finger 30 px right (distanceX -30) gives 180
			// px, which is 18000 ms.
			int time = Math.round(Math.max(0.0f, Math.min(proportion(contentWidth, duration, startTime) - distanceX, maxWidth)) * 1.0f * duration / contentWidth);
			int newStart = Math.max(0, Math.min(maxLength, time));
			int delta = newStart - startTime;
			startTime = newStart;
			endTime += delta;
			// After the shift, the end is only capped at the top of the selectable range.
			if (endTime > maxLength) {
				endTime = maxLength;
			}
			invalidate();
			return true;
		}
		if (draggingEnd) {
			int contentWidth = getContentWidth();
			float maxWidth = proportion(contentWidth, duration, maxLength);
			int time = Math.round(Math.max(0.0f, Math.min(proportion(contentWidth, duration, endTime) - distanceX, maxWidth)) * 1.0f * duration / contentWidth);
			int newEnd = Math.max(0, Math.min(maxLength, time));
			endTime = newEnd;
			// Dragging the end to the left past the start pulls the start to the same time.
			if (newEnd <= startTime) {
				startTime = newEnd;
			}
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent motionEvent) {
	}

	@Override
	public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
		return false;
	}

	private static float proportion(int total, int duration, int sub) {
		// Scales sub from the duration range onto total pixels; the caller must ensure duration is
		// positive, as the guards in onDraw and onDown do before any scroll can arrive.
		return (total * 1.0f * sub) / duration;
	}

	private int getContentWidth() {
		return (getWidth() - getPaddingLeft()) - getPaddingRight();
	}
}
