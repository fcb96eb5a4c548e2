/*
 * Handles item clicks in the selected-video list. Only a click on the delete icon removes the item
 * at that position. After that, the file fragment in the main container and the directory fragment
 * in the menu are refreshed to show the removal. Each refresh is skipped when its slot holds
 * another fragment type or none.
 */
package com.prisario.ringtone.activity;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.adapter.OnItemClickListener;
import app.fragment.VideoDirFragment;
import app.fragment.VideoFileFragment;

import tool.music.ringtonemaker.R;

final class SelectVideoDeleteListener implements OnItemClickListener {
    final SelectVideoActivity activity;

    SelectVideoDeleteListener(SelectVideoActivity selectVideoActivity) {
        this.activity = selectVideoActivity;
    }

    @Override 
    public final void onItemClick(int i, View view) {
        if (view.getId() == R.id.delete_img) {
            SelectVideoActivity selectVideoActivity = this.activity;
            selectVideoActivity.removeItemAt(i);
            Fragment fragment = selectVideoActivity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof VideoFileFragment) {
                ((VideoFileFragment) fragment).notifyDataChanged();
            }
            Fragment menuFragment = selectVideoActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
            if (menuFragment instanceof VideoDirFragment) {
                ((VideoDirFragment) menuFragment).refresh();
            }
        }
    }
}
