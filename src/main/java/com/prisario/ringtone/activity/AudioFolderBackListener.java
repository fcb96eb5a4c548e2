/*
 * Sends any click on its view to the folder activity's back handling, so the view works as an
 * on-screen back button.
 */
package com.prisario.ringtone.activity;

import android.view.View;

final class AudioFolderBackListener implements View.OnClickListener {
    final AudioFolderActivity activity;

    AudioFolderBackListener(AudioFolderActivity audioFolderActivity) {
        this.activity = audioFolderActivity;
    }

    @Override 
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
