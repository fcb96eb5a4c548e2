/*
 * An EditText that paints a colored underline. The constructor reads a color and a pixel width
 * from the ColorExitText styleable into a stroke Paint, and onDraw strokes it across the bottom
 * row after the text. setLineColor recolors that paint, installs a flat colored ShapeDrawable as
 * the bottom compound drawable, and requests a redraw.
 */
package com.prisario.ringtonemaker.view.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import tool.music.ringtonemaker.R;

public class ColorExitText extends EditText {
	private int lineColor;
	private int lineWidth;
	private Paint linePaint;
	private ShapeDrawable lineDrawable;
	private RectShape lineShape;

	public ColorExitText(Context context, AttributeSet attrs) {
		// Passing the platform editTextStyle keeps the usual EditText theming when no style is
		// given.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ColorExitText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
		// The paint copies the values readAttributes just stored, so it must be built after that
		// call.
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setColor(lineColor);
		lineDrawable = new ShapeDrawable();
		lineShape = new RectShape();
	}

	private void readAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ColorExitText, defStyle, 0);
		// getIndexCount covers only attributes actually set, so a missing color or width leaves
		// its field at 0 and the fallbacks below go unused.
		final int N = array.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = array.getIndex(i);
			switch (attr) {
			case 0:
				lineColor = array.getColor(attr, 0xFF00FF00);
				break;
			case 1:
				lineWidth = array
						.getDimensionPixelSize(
								attr,
								(int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP, 1,
												getResources()
														.getDisplayMetrics()));
				break;

			}
		}
		array.recycle();
	}

	public final void setLineColor(int color) {
		// Equal colors return early, so passing the color already read from attributes never
		// installs the bottom drawable.
		if (lineColor == color) {
			return;
		}
		lineColor = color;
		linePaint.setColor(color);
		lineDrawable.setIntrinsicHeight(3);
		lineDrawable.setIntrinsicWidth(1000);
		lineDrawable.setShape(lineShape);
		lineDrawable.getPaint().setColor(color);
		this.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				lineDrawable);
		this.postInvalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// underline drawn along the bottom pixel row
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth() * 2
				+ this.getPaddingRight() + this.getPaddingLeft(),
				this.getHeight() - 1, linePaint);
	}
}
