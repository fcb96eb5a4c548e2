package com.prisario.ringtone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.popup.PopupCallback;
import tool.music.ringtonemaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vertical strip of one-character labels. Touching or dragging maps the finger's y position to an
 * item and reports it through onSelected. Releasing reports onDismiss.
 */
public class MusicLetterSlideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#"};

	private PopupCallback listener;
	private int textSize;
	private int height;
	private List items = new ArrayList();
	private int selectedIndex = -1;
	private int endIndex = -1;
	private Paint paint = new Paint();
	private int itemHeight = 30;
	private int baseItemHeight = 30;
	private int normalColor = -1;
	private int selectedColor = -1;

	public MusicLetterSlideBar(Context context) {
		this(context, null, 0);
	}

	public MusicLetterSlideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MusicLetterSlideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray localTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MusicLetterSlideBar, defStyle, 0);
		if (localTypedArray != null) {
			this.selectedColor = localTypedArray.getColor(1, -1);
			this.normalColor = localTypedArray.getColor(3, -1);
			this.itemHeight = (int) localTypedArray.getDimension(0, 30.0F);
			this.textSize = (int) localTypedArray.getDimension(2, 30.0F);
			this.baseItemHeight = this.itemHeight;
			localTypedArray.recycle();
		}
		// Transparent background, so only the letters are drawn.
		setBackgroundColor(0);
	}

	public List getLetters() {
		return items;
	}

	public void setMaxHeight(int height) {
		this.height = height;
	}

	public void setOnLetterSelectedListener(PopupCallback listener) {
		this.listener = listener;
	}

	/**
	 * Letters not in the list, and the letter already selected, are ignored so no redraw is
	 * queued.
	 */
	public void setLetter(String letter) {
		int index = items.indexOf(letter);
		if ((index < 0) || (index == selectedIndex))
			return;
		this.selectedIndex = index;
		invalidate();
	}

	public void setLetters(List list) {
		items.clear();
		items.addAll(list);
		this.selectedIndex = -1;
		this.endIndex = items.size() - 1;
		requestLayout();
		invalidate();
	}

	public void clearSelection() {
		this.selectedIndex = -1;
		invalidate();
	}

	/** Shows the default letters A..Z and "#" and lays the bar out again. */
	public void refresh() {
		reset();
	}

	/** Every letter in the list can be reached again, and the rows are measured anew. */
	public void reposition() {
		this.endIndex = items.size() - 1;
		requestLayout();
		invalidate();
	}

	public void reset() {
		items.clear();
		items.addAll(Arrays.asList(LETTERS));
		this.selectedIndex = -1;
		this.endIndex = items.size() - 1;
		requestLayout();
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		int action = paramMotionEvent.getAction();
		float y = paramMotionEvent.getY();
		int oldIndex = selectedIndex;
		PopupCallback listner = this.listener;
		// Row from the share of the view's height. Example: height 520, 26 items, y 130 gives 130
		// / 520 * 26 = 6.5, truncated to row 6.
		int index = (int) (y / getHeight() * items.size());
		// Every action but up and cancel, including down and move, updates the selection.
		if ((action != MotionEvent.ACTION_UP) && (action != MotionEvent.ACTION_CANCEL)) {
			if ((index >= items.size()) && (items.size() > 0))
				index = items.size() - 1;
			// While endIndex is still -1, every row counts as past the end and becomes -1, so no
			// letter is reported until the letters are set.
			if ((oldIndex != index) && (index >= 0) && (index < items.size())) {
				// touches past the end index snap back to it
				boolean isAfterEndIndex = index > this.endIndex;
				if (isAfterEndIndex)
					index = this.endIndex;
				if ((listner != null) && (index >= 0) && (index < items.size()))
					listner.onSelected((String) items.get(index), isAfterEndIndex);
				this.selectedIndex = index;
				invalidate();
			}
		} else if (listner != null) {
			listner.onDismiss();
		}
		// The whole gesture is always consumed, so move and up events keep arriving here.
		return true;
	}

	@Override
	@SuppressLint({ "DrawAllocation" })
	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		int width = getWidth();
		if (items.size() != 0)
			for (int i = 0; i < items.size(); i++) {
				this.paint.setTypeface(Typeface.DEFAULT_BOLD);
				this.paint.setAntiAlias(true);
				this.paint.setTextSize(this.textSize);
				if (i == this.selectedIndex) {
					this.paint.setColor(this.selectedColor);
				} else {
					this.paint.setColor(this.normalColor);
				}
				float x = width / 2
						- this.paint.measureText((String) this.items.get(i))
						/ 2.0F;
				// This y is the text baseline at the row's vertical middle. Example: itemHeight
				// 30, row 2 gives 15 + 60 = 75.
				float y = this.itemHeight / 2 + this.itemHeight * i;
				paramCanvas.drawText((String) this.items.get(i), x, y,
						this.paint);
				// reset clears every paint setting, so typeface, size and colour are set again on
				// each pass.
				this.paint.reset();
			}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec),
				View.getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth();
		// height is capped at the configured maximum; when capped, rows shrink to fit
		int measuredHeight = this.baseItemHeight * items.size();
		measuredHeight = measuredHeight <= this.height ? measuredHeight
				: this.height;
		this.itemHeight = this.baseItemHeight;
		if ((items.size() > 0) && (measuredHeight == this.height))
			itemHeight = ((this.height - getPaddingTop() * 2) / items.size());
		// 1073741824 is MeasureSpec.EXACTLY, which forces the computed width and height.
		super.onMeasure(
				View.MeasureSpec.makeMeasureSpec(width, 1073741824),
				View.MeasureSpec.makeMeasureSpec(measuredHeight, 1073741824));
	}
}
