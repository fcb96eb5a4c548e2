/*
 * Horizontal row of equally weighted TextView tabs built in code, in which the selected tab shows
 * black text and the rest show white. The constructor reads the tab count, margins, padding,
 * corner radius and stroke from styled attributes, creates the tabs and selects the first. Each
 * click resets every tab to unselected and white, then selects the clicked one.
 */
package com.prisario.ringtone.view;

import app.util.ViewStateUtils2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.f0_2;

import tool.music.ringtonemaker.R;

public class AudioConvertSelectLayout extends LinearLayout implements View.OnClickListener {
	private TextView[] tabs;
	private int leftMargin;
	private int rightMargin;
	private int tabCount;
	private int tabPadding;
	private int cornerRadius;
	private int strokeWidth;
	private int strokeColor;

	@Override
	public final void onClick(View v) {
		// Only the tabs register this listener, so v is always a TextView for the cast below.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(false);
			tabs[i].setTextColor(-1);
		}
		v.setSelected(true);
		((TextView) v).setTextColor(Color.BLACK);
	}

	public AudioConvertSelectLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioConvertSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		int n = f0_2.d(context, 16f);
		// Attribute indices 3, 1, 2, 4, 0, 7 and 6 supply the tab count, left and right margins,
		// padding, corner radius, stroke width and stroke colour; each falls back to the given
		// default when absent.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AudioConvertSelectLayout, defStyleAttr, 0);
		tabCount = array.getInt(3, 4);
		leftMargin = array.getInt(1, n);
		rightMargin = array.getInt(2, n);
		tabPadding = array.getInt(4, f0_2.d(context, 8f));
		cornerRadius = array.getInt(0, f0_2.d(context, 4f));
		strokeWidth = array.getInt(7, f0_2.d(context, 1f));
		strokeColor = array.getInt(6, 0x80FFFFFF);
		array.getInt(5, -1);
		array.recycle();
		// tabCount must be at least 1, since tabs[0] is selected at the end of the constructor.
		tabs = new TextView[tabCount];
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setStroke(strokeWidth, strokeColor);
		gradientDrawable.setCornerRadius(cornerRadius);
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(ViewStateUtils2.selectedState, new ColorDrawable(Color.WHITE));
		stateListDrawable.addState(ViewStateUtils2.emptyState, new ColorDrawable(0));
		stateListDrawable.setState(ViewStateUtils2.emptyState);
		for (int i = 0; i < tabCount; i++) {
			TextView textView = new TextView(context);
			// A width of zero with weight 1 splits the row's width equally among the tabs.
			LinearLayout.LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			params.leftMargin = leftMargin;
			params.rightMargin = rightMargin;
			textView.setLayoutParams(params);
			textView.setPadding(tabPadding, tabPadding, tabPadding, tabPadding);
			textView.setGravity(Gravity.CENTER);
			textView.setBackground(getResources().getDrawable(R.drawable.online_music_tab_bg));
			textView.setTextColor(Color.WHITE);
			textView.setOnClickListener(this);
			tabs[i] = textView;
			addView(textView);
		}
		tabs[0].setSelected(true);
		tabs[0].setTextColor(Color.BLACK);
	}
}
