/*
 * Holds a CutterFragment in its container, created with currentType 0, and pauses or stops the
 * shared AudioPlayer as the screen is hidden or left.
 */
package com.prisario.ringtonemaker.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.core.ringtone.manager.AudioPlayer;
import app.core.ringtone.util.ActivityTracker;
import app.core.ringtone.util.RuntimeState;

import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.activity.fragment.CutterFragment;
import com.lb.library.AndroidUtil;

import tool.music.ringtonemaker.R;

public class CutterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_container_view);

		if (getIntent() != null) {
			boolean isShowAd = getIntent().getBooleanExtra("add_ad", false);
			if (isShowAd) {
				RuntimeState.setShowAd(true);
			}
		}
		ActivityTracker.getInstance().add(this);
		// On recreation the fragment manager restores the existing fragment, so adding one here
		// would put a second copy in the container.
		if (savedInstanceState != null) {
			return;
		}
		CutterFragment mCutterFragment = new CutterFragment();
		Bundle args = new Bundle();
		args.putInt("currentType", 0);
		mCutterFragment.setArguments(args);

		FragmentManager manager = getSupportFragmentManager();
		androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.main_container_layout, mCutterFragment);
		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hiding the screen only pauses playback; the back key stops it.
		if (AudioPlayer.getInstance().isPlaying()) {
			AudioPlayer.getInstance().pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Turns the shared ad flag back on when this screen is destroyed.
		if (!RuntimeState.isAdEnabled()) {
			RuntimeState.setAdEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AudioPlayer.getInstance().stop();
		AndroidUtil.end(this);
	}
}
