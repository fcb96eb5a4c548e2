/*
 * Handles the result of renaming an audio. A positive result code starts a media scan of the new
 * path, whose MediaScanCallback later updates the id, and refreshes the host screen right away.
 * Any other result restores the old audio's title and path in the repository, notifies listeners
 * and shows a failure toast.
 */
package app.ringtone.util;

import data.AudioRepository2;
import app.editor.EventBus;
import app.util.ToastUtil;

import android.media.MediaScannerConnection;

import com.prisario.ringtone.activity.AudioPreviewActivity;
import com.prisario.ringtone.activity.ConvertPreviewActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import tool.music.ringtonemaker.R;

final class RenameCallback extends androidx.privacysandbox.ads.adservices.topics.e_2 {
    final BaseActivity activity;
    final Audio newAudio;
    final Audio oldAudio;
    final String newName;
    final String path;

    RenameCallback(BaseActivity activity, String path, Audio oldAudio, Audio newAudio, String newName) {
        this.activity = activity;
        this.path = path;
        this.oldAudio = oldAudio;
        this.newAudio = newAudio;
        this.newName = newName;
    }

    @Override
    public final void q(int resultCode) {
        BaseActivity activity = this.activity;
        if (resultCode > 0) {
            // scanFile reports back asynchronously, so the screen is refreshed now and may be
            // refreshed again when MediaScanCallback runs.
            MediaScannerConnection.scanFile(activity, new String[]{path}, null, new MediaScanCallback(this));
            if (activity instanceof AudioPreviewActivity) {
                ((AudioPreviewActivity) activity).rename(path);
            } else if (activity instanceof ConvertPreviewActivity) {
                ((ConvertPreviewActivity) activity).refresh(path);
            } else {
                EventBus.getInstance().notifyDataChanged();
            }
            // If the new name contains "?", the success toast is not shown.
            if (newName.contains("?")) return;
            ToastUtil.showToast(activity, R.string.rename_success);
            return;
        }
        AudioRepository2 editor = AudioRepository2.getInstance();
        Audio audio = oldAudio;
        editor.restore(audio, audio.getTitle(), audio.getPath());
        EventBus.getInstance().notifyDataChanged();
        ToastUtil.showToast(activity, R.string.failed);
    }
}
