/*
 * Shows one folder's audio list, passed in the intent, inside an AudioListFragment. For the merge
 * and mix selection modes it adds a bottom bar with the selected count and a next button. The
 * count comes from EventBus, both when the view is built and whenever an AudioChangedEvent arrives
 * through onPayload. The next button stops any playback and opens the merge or mix screen
 * depending on type.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.AudioFolder;

import app.editor.EventBus;
import app.editor.PlayerManager;
import app.event.AudioChangedEvent;
import app.fragment.AudioListFragment;
import app.ringtone.util.AdManager;
import app.util.WindowUtils2;

import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public class AudioFolderActivity extends BaseActivity implements View.OnClickListener {

	private AudioFolder folder;
	// 1 = plain browsing, 2 = merge selection, 3 = mix selection
	private int type = 1;
	private TextView selectCountView;
	private TextView nextButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_audio_folder;
	}

	@Override
	protected boolean initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			folder = intent.getParcelableExtra("folder");
			// A missing "type" extra keeps the current value of 1.
			type = intent.getIntExtra("type", type);
		}
		// Without a folder the method returns true before the base class runs; initView would
		// otherwise read folder.getName().
		if (folder == null) {
			return true;
		}
		return super.initData(savedInstanceState);
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		WindowUtils2.adjustHeightToStatusBar(view.findViewById(R.id.status_bar_space));
		Toolbar toolbar = view.findViewById(R.id.toolbar);

		toolbar.setTitle(folder.getName());
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setNavigationOnClickListener(new AudioFolderBackListener(this));
		View bottomView = view.findViewById(R.id.bottom_layout);
		bottomView.setVisibility(type != 1 ? View.VISIBLE : View.GONE);

		selectCountView = bottomView.findViewById(R.id.select_count);
		selectCountView.setText(getString(R.string.select_file, 0));
		nextButton = bottomView.findViewById(R.id.next);
		nextButton.setOnClickListener(this);

		// Sets the count text and button state from the current selection rather than waiting for
		// the first event.
		onPayload(new AudioChangedEvent(EventBus.getInstance().getSelectedCount()));

		// On recreation the fragment manager restores the existing fragment, so the fragment is
		// added, and the interstitial shown, only on a first start.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.main_fragment_container, AudioListFragment.newInstance(folder, type), AudioListFragment.class.getSimpleName());
			fragmentTransaction.commit();
			AdManager.showFeaturesInterstitial(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (PlayerManager.getInstance().isPlaying()) {
			PlayerManager.getInstance().stop();
		}
		// Type 1 does nothing beyond stopping playback; its bottom bar is hidden anyway.
		if (type == 2) {
			AudioMergeActivity2.launch(this);
		} else if (type == 3) {
			// The mix screen receives a copy of the EventBus list, not the list itself.
			ArrayList audios = new ArrayList<>(EventBus.getInstance().getAudios());
			Intent intent = new Intent(this, AudioMixActivity.class);
			intent.putExtra("audioList", audios);
			startActivity(intent);
		}
	}

	@Override
	public final void onPayload(Object payload) {
		if (payload instanceof AudioChangedEvent) {
			int count = ((AudioChangedEvent) payload).count;
			selectCountView.setText(getString(R.string.select_file, count));
			// Next is enabled only when at least two files are selected; one file or none keeps it
			// disabled.
			nextButton.setEnabled(count > 1);
		}
	}
}
