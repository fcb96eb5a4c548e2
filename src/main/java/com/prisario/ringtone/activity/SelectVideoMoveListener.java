/*
 * When moving a selected item fails, shows a toast on the select-video screen with the move tip
 * text.
 */
package com.prisario.ringtone.activity;

import app.adapter.OnMoveFailedListener;
import app.util.ToastUtil;

import tool.music.ringtonemaker.R;

final class SelectVideoMoveListener implements OnMoveFailedListener {
    final SelectVideoActivity activity;

    SelectVideoMoveListener(SelectVideoActivity selectVideoActivity) {
        this.activity = selectVideoActivity;
    }

    @Override 
    public final void onMoveFailed() {
        ToastUtil.showToast(this.activity, 0, this.activity.getString(R.string.move_media_tip));
    }
}
