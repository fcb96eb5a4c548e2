/*
 * Draws a square badge holding the gift count reported by AppWallManager, sized from the text
 * height plus padding. It reads the current count when attached to a window and registers itself
 * as an observer, so later onDataChanged calls refresh the number; detaching unregisters it. When
 * the count is zero or less the badge turns invisible but keeps its space, and countText keeps the
 * last positive value.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.gift.AppWallManager;
import app.wall.gift.AppWallDataListener;

public class AppWallCountView extends View implements AppWallDataListener {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float textSize;
	private float padding;
	private String countText;

	public AppWallCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = 16f;
		padding = 6f;
		countText = "7";
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// Index 1 of the styleable array gives the text size and index 0 the padding; the defaults
		// of 16 and 6 stay in place when an attribute is absent.
		TypedArray array = context.obtainStyledAttributes(attrs, tool.music.ringtonemaker.R.styleable.AppWallCountView);
		textSize = array.getDimension(1, textSize);
		padding = array.getDimension(0, padding);
		array.recycle();
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reads the count before registering, so the badge is correct on its first draw instead of
		// waiting for the next change notice.
		onDataChanged();
		AppWallManager.getInstance().addGiftObserver(this);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppWallManager.getInstance().removeGiftObserver(this);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Width and height are both forced to this one exact size, so the parent's specs are
		// ignored: the rounded-up ascent-to-descent height plus padding, truncated to int.
		int size = (int) ((int) Math.ceil(fontMetrics.descent - fontMetrics.ascent) + padding);
		int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		super.onMeasure(measureSpec, measureSpec);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		String wordText = countText;
		// Text of two or more characters is drawn at 72% of the size so that multi-digit counts
		// fit the fixed square; single characters use the full size with slightly different
		// nudges.
		if (wordText != null && wordText.length() > 1) {
			paint.setTextSize(textSize * 0.72f);
			canvas.drawText(wordText, getWidth() / 2.0f, getHeight() / 2.0f - paint.getFontMetrics().descent + (paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 2.0f - 0.5f, paint);
		} else {
			paint.setTextSize(textSize);
			canvas.drawText(wordText, getWidth() / 2.0f - 0.5f, getHeight() / 2.0f - paint.getFontMetrics().descent + (paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 2.0f - 2.0f, paint);
		}
	}

	public final void setCountText(String text) {
		countText = text;
		requestLayout();
		invalidate();
	}

	@Override
	public final void onDataChanged() {
		AppWallManager instance = AppWallManager.getInstance();
		int count = instance.getGiftCount();
		if (count > 0) {
			countText = String.valueOf(count);
			invalidate();
		}
		setVisibility(count > 0 ? VISIBLE : INVISIBLE);
	}
}
