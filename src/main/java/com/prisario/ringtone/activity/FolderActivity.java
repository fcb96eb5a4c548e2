/*
 * Hosts a FolderFragment started with a "currentType" of 1 and lets it take back presses. The
 * fragment is added only on a fresh start, since the fragment manager restores it after
 * recreation. Back goes to the default handling unless the container holds a FolderFragment whose
 * canGoUp() returns false.
 */
package com.prisario.ringtone.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.fragment.FolderFragment;
import app.ui.ThemeAwareFragment;

import com.prisario.ringtone.activity.base.BaseActivity;

import tool.music.ringtonemaker.R;

public class FolderActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_folder;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            FolderFragment folderFragment = new FolderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("currentType", 1);
            folderFragment.setArguments(bundle);
            beginTransaction.replace((int) R.id.main_fragment_container, folderFragment, FolderFragment.class.getSimpleName());
            beginTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {

        ThemeAwareFragment themeAwareFragment = null;
        // A failed cast leaves the fragment null, and back then falls through to the default
        // handling.
        try {
            themeAwareFragment = (ThemeAwareFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((themeAwareFragment instanceof FolderFragment)) {
            ThemeAwareFragment folderFragment = null;
            try {
                folderFragment = (ThemeAwareFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A false canGoUp() means the fragment handled the press, so the activity returns and
            // stays open.
            if (!((FolderFragment) folderFragment).canGoUp()) return;
        }

        super.onBackPressed();
    }
}
