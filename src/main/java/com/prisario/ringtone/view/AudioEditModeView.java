/*
 * Three-way mode picker inflated from a layout: trim is mode 1, middle is 2 and paste is 3, and
 * only the tab matching the current mode is shown selected. Clicks and outside callers both go
 * through setMode, which acts only on a real change and then tells the registered
 * AudioEditModeListener.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.f0_2;

import app.popup.AudioEditModeListener;

import tool.music.ringtonemaker.R;

public class AudioEditModeView extends LinearLayout implements View.OnClickListener {
	private LinearLayout trimTab;
	private LinearLayout middleTab;
	private LinearLayout pasteTab;
	private int mode;
	private AudioEditModeListener listener;

	public AudioEditModeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioEditModeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Starts in trim mode; because setMode ignores an equal value, the listener is never told
		// about this initial mode.
		mode = 1;
		inflate(context, R.layout.layout_audio_edit_mode, this);
		trimTab = findViewById(R.id.audio_editor_mode_trim);
		middleTab = findViewById(R.id.audio_editor_mode_middle);
		pasteTab = findViewById(R.id.audio_editor_mode_paste);
		int padding = f0_2.d(context, 4f);
		// Screens above 240 dpi get wider horizontal padding on the trim tab only.
		int padding1 = f0_2.d(context, (context.getResources().getDisplayMetrics().densityDpi > 240) ? 20.0f : 10.0f);
		trimTab.setPadding(padding1, padding, padding1, padding);
		trimTab.setOnClickListener(this);
		middleTab.setOnClickListener(this);
		pasteTab.setOnClickListener(this);
		updateSelection();
	}

	private void updateSelection() {
		trimTab.setSelected(mode == 1);
		middleTab.setSelected(mode == 2);
		pasteTab.setSelected(mode == 3);
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		// Setting the current mode again is ignored, so the listener sees each change exactly
		// once.
		if (mode != this.mode) {
			this.mode = mode;
			updateSelection();
			if (listener != null) {
				listener.onPlayModeChanged(this.mode);
			}
		}
	}

	public final void setListener(AudioEditModeListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		int mode;
		switch (v.getId()) {
			case R.id.audio_editor_mode_trim:
				mode = 1;
				break;
			case R.id.audio_editor_mode_middle:
				mode = 2;
				break;
			case R.id.audio_editor_mode_paste:
				mode = 3;
				break;
			// Clicks from any other view leave the mode unchanged.
			default:
				return;
		}
		setMode(mode);
	}
}
