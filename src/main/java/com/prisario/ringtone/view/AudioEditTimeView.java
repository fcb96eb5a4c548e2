/*
 * Editor panel for the start and end times of an audio selection in milliseconds, with plus and
 * minus buttons, editable time fields and a length readout. Button clicks and typed input both go
 * through setStartTime and setEndTime. These clamp user values, the start into [minTime, endTime]
 * and the end into [startTime, maxTime], then refresh all the text fields and report the new value
 * to the AudioTrimCallback. The silent setters skip the clamps and pass fromUser false. reset must
 * be called with the track length before the end clamp allows anything above 0, since maxTime
 * starts at 0.
 */
package com.prisario.ringtone.view;

import app.alertfactory.RingtoneHelper;
import app.popup.AudioTrimCallback;
import app.ringtone.util.KeyboardVisibilityDetector;
import app.ringtone.util.RingtoneUtils;
import app.util.ToastUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.model.soundclip.TimeEditText;

import timeedit.TimeEditCallback;

import java.util.regex.Pattern;

import tool.music.ringtonemaker.R;

public class AudioEditTimeView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, TimeEditCallback, View.OnLongClickListener {
	private AudioTrimCallback listener;
	private int mode;
	private int startTime;
	private int endTime;
	private int maxTime;
	private int minTime;
	private TextView lengthText;
	private TextView startTimeText;
	private TextView endTimeText;
	private View startLayout;
	private View endLayout;
	boolean startFocused;
	boolean endFocused;
	int step = 50;

	/**
	 * Runs on the main thread; any messages still pending are dropped in onDetachedFromWindow.
	 */
	Handler handler = new GuideHandler(this, Looper.getMainLooper());
	TimeEditText startEdit;
	TimeEditText endEdit;
	View startMinus;
	View startPlus;
	View endMinus;
	View endPlus;

	public AudioEditTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioEditTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mode = 1;
		inflate(context, R.layout.layout_audio_edit_time, this);
		startMinus = findViewById(R.id.audio_editor_start_minus);
		startMinus.setOnClickListener(this);
		startMinus.setOnLongClickListener(this);
		startPlus = findViewById(R.id.audio_editor_start_plus);
		startPlus.setOnClickListener(this);
		startPlus.setOnLongClickListener(this);
		endMinus = findViewById(R.id.audio_editor_end_minus);
		endMinus.setOnClickListener(this);
		endMinus.setOnLongClickListener(this);
		endPlus = findViewById(R.id.audio_editor_end_plus);
		endPlus.setOnClickListener(this);
		endPlus.setOnLongClickListener(this);
		startEdit = findViewById(R.id.audio_editor_start_time);
		endEdit = findViewById(R.id.audio_editor_end_time);
		lengthText = findViewById(R.id.audio_editor_length);
		startEdit.setCallback(this);
		endEdit.setCallback(this);
		startEdit.setOnFocusChangeListener(this);
		endEdit.setOnFocusChangeListener(this);
		startLayout = findViewById(R.id.start_time_layout);
		endLayout = findViewById(R.id.end_time_layout);
		startTimeText = findViewById(R.id.start_time_text);
		endTimeText = findViewById(R.id.end_time_text);
		refreshTimeViews();
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.audio_editor_start_minus:
				// Each tap moves the time by 100 ms, still subject to the clamps in the setters.
				setStartTime(startTime - 100, true);
				break;
			case R.id.audio_editor_start_plus:
				setStartTime(startTime + 100, true);
				break;
			case R.id.audio_editor_end_minus:
				setEndTime(endTime - 100, true);
				break;
			case R.id.audio_editor_end_plus:
				setEndTime(endTime + 100, true);
				break;
			default:
				break;
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Focusing one field clears the other field's flag, so at most one flag is true.
		if (v == startEdit) {
			startFocused = hasFocus;
			endFocused = false;
		} else if (v == endEdit) {
			startFocused = false;
			endFocused = hasFocus;
		}
	}

	@Override
	public final boolean onLongClick(View v) {
		// Each long press starts a worker thread running ScrollListener for the pressed button;
		// returning true stops the normal click from also firing on release.
		new Thread(new ScrollListener(this, v)).start();
		return true;
	}

	public final void setListener(AudioTrimCallback listener) {
		this.listener = listener;
	}

	private void setStartTime(int startTime, boolean fromUser) {
		if (fromUser) {
			// Example: with end at 5000 and minTime 0, a request of 5100 becomes 5000 and a
			// request of -100 becomes 0.
			startTime = Math.max(minTime, Math.min(startTime, endTime));
		}
		this.startTime = startTime;
		refreshTimeViews();
		if (listener != null) {
			int startTime2 = this.startTime;
			listener.onWaveStartMoved(startTime2, fromUser);
		}
	}

	private void setEndTime(int endTime, boolean fromUser) {
		if (fromUser) {
			// Before reset sets maxTime, every user value collapses to startTime here.
			endTime = Math.max(startTime, Math.min(endTime, maxTime));
		}
		this.endTime = endTime;
		refreshTimeViews();
		if (listener != null) {
			int endTime2 = this.endTime;
			listener.onWaveEndMoved(endTime2, fromUser);
		}
	}

	private void refreshTimeViews() {
		startEdit.setText(RingtoneUtils.formatDurationTenths(startTime));
		endEdit.setText(RingtoneUtils.formatDurationTenths(endTime));
		// Mode 2 shows what remains after the selection is cut out: maxTime 60000, start 10000 and
		// end 25000 show 45000 ms, while the other modes show end minus start, 15000.
		if (mode == 2) {
			lengthText.setText(RingtoneUtils.formatDurationTenths(maxTime - (endTime - startTime)));
		} else {
			lengthText.setText(RingtoneUtils.formatDurationTenths(endTime - startTime));
		}
	}

	public final void setDisplayMode(int mode) {
		// Only changes how the length is computed; the stored times stay as they are.
		this.mode = mode;
		refreshTimeViews();
	}

	public final void setStartTimeSilently(int startTime) {
		setStartTime(startTime, false);
	}

	public final void setEndTimeSilently(int endTime) {
		setEndTime(endTime, false);
	}

	public final void showStartTimeSelected() {
		startTimeText.setVisibility(VISIBLE);
		endTimeText.setVisibility(INVISIBLE);
		startLayout.setSelected(true);
	}

	public final void showEndTimeSelected() {
		startTimeText.setVisibility(INVISIBLE);
		endTimeText.setVisibility(VISIBLE);
		endLayout.setSelected(true);
	}

	public final void clearSelection() {
		startTimeText.setVisibility(INVISIBLE);
		endTimeText.setVisibility(INVISIBLE);
		startLayout.setSelected(false);
		endLayout.setSelected(false);
	}

	/**
	 * Sets the upper bound for the end and zeroes both times without notifying the listener.
	 */
	public final void reset(int maxTime) {
		minTime = 0;
		this.maxTime = maxTime;
		startTime = 0;
		endTime = 0;
		refreshTimeViews();
	}

	public final void showSelector(View v) {
		new KeyboardVisibilityDetector(v).addListener(new SelectorListener(this));
	}

	public final void commitInput(final TimeEditText editText) {
		editText.clearFocus();
		String text = RingtoneHelper.getTextOrNull(editText, true);
		// An empty field is treated as zero time.
		text = TextUtils.isEmpty(text) ? "00:00.0" : text;
		// Accepts minutes as exactly two digits, or three or more digits without a leading zero,
		// then seconds 00 to 59 and one tenths digit, for example 01:05.3 or 120:00.0.
		if (!Pattern.compile("((^[1-9][0-9]{2,})|^([0-9]{2}))\\:[0-5][0-9]\\.[0-9]{1}").matcher(text).matches()) {
			// The cast requires the listener to be an AudioTrimActivity. Re-applying the current
			// time through the setter rewrites the field with the last valid value.
			ToastUtil.show((AudioTrimActivity) listener, R.string.input_error);
			if (startEdit == editText) {
				setStartTime(startTime, true);
				return;
			} else if (endEdit == editText) {
				setEndTime(endTime, true);
				return;
			}
			return;
		}
		// Parses mm:ss.t into milliseconds
		int second = 0;
		if (!TextUtils.isEmpty(text)) {
			try {
				int mi = 0;
				int sec = 0;
				int tenths = 0;
				int index = text.indexOf(":");
				// Past the regex, a colon and a dot are always present, so this path runs; the
				// catch handles a NumberFormatException when a very long minute string does not
				// fit an int.
				if (index != -1) {
					String str;
					if (index > 0) {
						mi = Integer.parseInt(text.substring(0, index));
					}
					str = text.substring(index + 1);
					index = str.indexOf(".");
					if (index > 0) {
						sec = Integer.parseInt(str.substring(0, index));
						tenths = Integer.parseInt(str.substring(index + 1));
					}
					Log.d("TAG", "formatTimeFromSecond: " + mi + "," + sec + "," + tenths);
					// Example: "01:05.3" gives 3*100 + 5*1000 + 1*60000 = 65300 ms. Any parse
					// error keeps the current value and shows an error.
					second = tenths * 100 + (sec * 1000 + mi * 60 * 1000);
				}
			} catch (Exception e) {
				ToastUtil.show((AudioTrimActivity) listener, R.string.input_error);
				if (startEdit == editText) {
					setStartTime(startTime, true);
				} else if (endEdit == editText) {
					setEndTime(endTime, true);
				}
				return;
			}
		}
		// Typed values then go through the same clamps as the button steps.
		if (startEdit == editText) {
			setStartTime(second, true);
		} else if (endEdit == editText) {
			setEndTime(second, true);
		}
	}
}
