/*
 * Hosts a single FolderFragment for folder browsing. Both the system back key and the on-screen
 * back button go back a level inside the fragment until it reports being at its root, and only
 * then end the activity. On destroy it stops any playback on the shared MusicPlayManager and sets
 * RefreshFlag to true.
 */
package com.prisario.ringtonemaker.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.activity.fragment.FolderFragment;
import com.lb.library.AndroidUtil;

import app.common.media.audio.MusicPlayManager;
import app.common.media.util.ActivityHelper;
import app.common.media.util.RefreshFlag;
import tool.music.ringtonemaker.R;

public class FolderActivity extends BaseActivity {

    private FolderFragment folderFragment;

    @Override
    public void onBackPressed() {
        // Goes up a level inside the fragment first; the activity ends only when the fragment has
        // nothing left to go back to.
        if (folderFragment.isAtRoot()) {
            AndroidUtil.end(this);
        } else {
            folderFragment.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_folder_layout);
        ActivityHelper.getInstance().attach(this);
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // created and added only when none exists, which avoids stacking duplicates in the
        // container.
        FolderFragment fragment = (FolderFragment) getSupportFragmentManager().findFragmentById(R.id.folder_container);
        if (fragment == null) {
            fragment = new FolderFragment();
            Bundle bundle = new Bundle();
            // A new fragment opens with currentType 1.
            bundle.putInt("currentType", 1);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.folder_container, fragment);
            transaction.commit();
        }
        // The field is set on both paths, so the back handlers rely on onCreate having run.
        this.folderFragment = fragment;

        findViewById(R.id.folder_back).setOnClickListener(new FolderBackClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback started from the folder list is stopped when leaving.
        if (MusicPlayManager.getInstance().isPlaying()) {
            MusicPlayManager.getInstance().stop();
        }
        // Sets the flag to true unless it is already true.
        if (!RefreshFlag.get()) {
            RefreshFlag.set(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Same logic as onBackPressed, for callers other than the system back key.
     */
    public void handleBack() {
        if (folderFragment.isAtRoot()) {
            AndroidUtil.end(this);
        } else {
            folderFragment.goBack();
        }
    }
}
