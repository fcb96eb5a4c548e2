/*
 * Handles the result of deleting a list of audios. A positive result code removes them from the
 * repository, notifies listeners of changed data, refreshes the selection when the host is an
 * AudioOutputActivity, and shows a success toast. A result code of zero or below shows a failure
 * toast instead.
 */
package app.ringtone.util;

import data.AudioRepository2;
import app.editor.EventBus;
import app.util.ToastUtil;

import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

final class DeleteConfirmCallback extends androidx.privacysandbox.ads.adservices.topics.e_2 {
    final BaseActivity activity;
    final List audios;

    DeleteConfirmCallback(BaseActivity activity, ArrayList audios) {
        this.audios = audios;
        this.activity = activity;
    }

    @Override
    public final void q(int resultCode) {
        boolean success = resultCode > 0;
        int msgRes = R.string.delete_failed;
        if (success) {
            AudioRepository2.getInstance().deleteAudios(audios);
            EventBus.getInstance().notifyDataChanged();
            if (activity instanceof AudioOutputActivity) {
                ((AudioOutputActivity) activity).refreshSelection();
            }
            msgRes = R.string.delete_success;
        }
        ToastUtil.showToast(activity, msgRes);
    }
}
