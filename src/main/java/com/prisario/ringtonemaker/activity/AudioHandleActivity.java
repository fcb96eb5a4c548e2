/*
 * Hosts AudioHandleFragment in main_container_layout and passes the intent's "class_type" (default
 * 1) to it as "currentType". Ad flags in AdManager are switched on when the screen is created and
 * destroyed. RecordManager is paused when the screen stops while recording, and stopped on back.
 */
package com.prisario.ringtonemaker.activity;

import android.os.Bundle;

import androidx.fragment.app.l;
import androidx.fragment.app.p0;

import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.activity.fragment.AudioHandleFragment;
import com.lb.library.AndroidUtil;

import app.module.ringtone.manager.RecordManager;
import app.module.ringtone.util.ActivityCollector;
import app.module.ringtone.util.AdManager;
import tool.music.ringtonemaker.R;

public class AudioHandleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_container_view);

        // The flag is set only when the intent asks for it with "add_ad".
        if (getIntent() != null && getIntent().getBooleanExtra("add_ad", false)) {
            AdManager.setAdAdded(true);
        }

        ActivityCollector.getInstance().add(this);
        // On recreation the system restores the fragment that was already added, so a second one
        // is not added.
        if (savedInstanceState != null) {
            return;
        }

        int classType = getIntent().getIntExtra("class_type", 1);
        l fragment = new AudioHandleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("currentType", classType);
        fragment.setArguments(bundle);
        p0 transaction = u().a();
        transaction.a(R.id.main_container_layout, fragment);
        transaction.d();
    }

    @Override
    public void onBackPressed() {
        // The recorder is stopped before the screen ends, so leaving with back also ends any
        // recording.
        super.onBackPressed();
        RecordManager recorder = RecordManager.getInstance();
        recorder.stop();
        AndroidUtil.end(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shows are enabled again when the screen is destroyed, whatever changed the flag
        // meanwhile.
        if (!AdManager.isShowEnabled()) {
            AdManager.setShowEnabled(true);
        }
    }

    @Override
    protected void onLayoutReady() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an active recording is paused; an idle recorder is left alone.
        if (RecordManager.getInstance().isRecording()) {
            RecordManager.getInstance().pause();
        }
    }
}
