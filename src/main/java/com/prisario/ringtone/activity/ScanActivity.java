/*
 * Drives the media scan screen: one button starts, stops or leaves a scan run by MediaScanService,
 * and the progress view and two text lines mirror the service's state. The activity registers as a
 * ResultCallback in initViews and at once replays the service's current state and data, so
 * reopening mid-scan or after a scan shows the right view. The listener is removed in onDestroy.
 * States handled are 0 (ready to start), 1 (scanning, data is a path) and 4 (done, data may be a
 * ScanResult with scanned and added counts).
 */
package com.prisario.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.f0_2;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.service.MediaScanService;
import com.prisario.ringtone.view.MusicScanProgressView;
import com.lb.library.AndroidUtil;

import app.scan.ScanResult;
import app.util.WindowUtils2;
import app.util.Logger;
import app.util.ToastUtil;
import app.dialog.TextDialog;
import app.dialog.TextDialogParams;
import app.alertfactory.RingtoneHelper;
import app.ringtone.ui.ActivityBackClickListener;
import app.ringtone.ui.ScanConfirmListener;
import app.ringtone.ui.ScanRescanListener;
import app.wall.callback.ResultCallback;
import app.ringtone.util.AdManager;

import tool.music.ringtonemaker.R;

public class ScanActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
	public static final int DEFAULT_VALUE;
	private MusicScanProgressView progressView;
	private TextView pathText;
	private TextView addText;
	private TextView scanButton;
	/**
	 * Time of the last back press that opened the quit dialog, used to ignore presses within one
	 * second of it.
	 */
	private long lastBackTime;

	static {
		DEFAULT_VALUE = 0;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_scan;
	}

	@Override
	public final void onResult(int state, Object data) {
		// State 0 clears the texts and progress so the button offers a fresh scan.
		if (state == 0) {
			progressView.reset();
			pathText.setText("");
			addText.setText("");
			scanButton.setText(getString(R.string.start_scan));
		} else if (state == 1) {
			// In state 1 data is the path being scanned, shown after the scanning label; data must
			// be non-null here.
			Logger.log("scanActivity", data.toString());
			progressView.start();
			pathText.setText(getString(R.string.scaning) + data.toString());
			addText.setText("");
			scanButton.setText(getString(R.string.stop_scan));
		} else if (state == 4) {
			progressView.complete();
			// State 4 may arrive without a ScanResult, in which case both count lines are left
			// blank.
			if (data instanceof ScanResult) {
				ScanResult result = (ScanResult) data;
				Log.d("TAG", "run: " + result.scannedCount);
				pathText.setText(getString(R.string.scan_end_message, result.scannedCount + ""));
				addText.setText(getString(R.string.scan_end_message2, result.addedCount + ""));
			} else {
				pathText.setText("");
				addText.setText("");
			}
			scanButton.setText(getString(R.string.end_scan));
		}
	}

	@Override
	protected final void initViews(View view, Bundle bundle) {
		View statusBarSpace = view.findViewById(R.id.status_bar_space);
        WindowUtils2.fitStatusBar(statusBarSpace);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setTitle(R.string.scan);
		toolbar.setNavigationOnClickListener(new ActivityBackClickListener(this,1));
		progressView = findViewById(R.id.scan_image);
		pathText = findViewById(R.id.path_text);
		addText = findViewById(R.id.add_text);
		scanButton = findViewById(R.id.scan_button);
		scanButton.setOnClickListener(this);
		int radius = f0_2.d(this, 4.0f);
		int strokeWidth = f0_2.d(this, 1.5f);
		int color = getResources().getColor(R.color.border_color);
		// fill color: the border color with an alpha of 51
		int i = 51;
		// Clamps the alpha to 0..255 and shifts it into the top byte, then keeps only the RGB of
		// the border colour: with 51 this gives 0x33000000 ORed with the colour's low 24 bits, a
		// faint fill of the same hue behind the full-strength border.
		i = Math.min(255, Math.max(0, i)) << 24;
		int i2 =0xffffff & color;
		i |= i2;
		scanButton.setBackground(ToastUtil.createBorderDrawable(radius, strokeWidth, color, i));
		scanButton.setTextColor(color);
		MediaScanService.addListener(this);
		// Applies the service's current state right away so the screen matches a scan already
		// running or finished before it opened.
		onResult(MediaScanService.getState(), MediaScanService.getStateData());
		// The interstitial is shown only on a fresh start, not when the activity is recreated from
		// saved state.
		if (bundle == null) {
			AdManager.showFeaturesInterstitial(this);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.scan_button) {
			int state = MediaScanService.getState();
			// State 0 starts the service and only logs a failure to start; any state other than 0
			// and 4 stops the running scan, and state 4 ends the screen.
			if (state == 0) {
				Context applicationContext = getApplicationContext();
				try {
					applicationContext.startService(new Intent(applicationContext, MediaScanService.class));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} else if (state != 4) {
				MediaScanService.stopScan(getApplicationContext());
			} else {
				AndroidUtil.end(this);
				onBackPressed();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (MediaScanService.isScanning()) {
			// While scanning, a back press at least 1000 ms after the last one shows a quit
			// confirmation; quicker repeats are swallowed so dialogs do not stack.
			if (System.currentTimeMillis() - lastBackTime >= 1000) {
				lastBackTime = System.currentTimeMillis();
				TextDialogParams textDialogParams = RingtoneHelper.createGiftConfig(this);
				textDialogParams.message = getString(R.string.quit_scan);
				textDialogParams.positiveButtonText = getString(R.string.ok);
				textDialogParams.negativeButtonText = getString(R.string.cancel);
				textDialogParams.positiveListener = new ScanConfirmListener(this, textDialogParams);
				textDialogParams.negativeListener = new ScanRescanListener(this, textDialogParams);
				TextDialog.showDialog(this, textDialogParams);
				return;
			}
			return;
		}
		// With no scan running, stopScan is still called before the screen ends.
		MediaScanService.stopScan(this);
		AndroidUtil.end(this);
	}

	@Override
	protected final void onDestroy() {
		// Unregisters before super.onDestroy so the service no longer calls into this screen.
		MediaScanService.removeListener(this);
		super.onDestroy();
	}
}
