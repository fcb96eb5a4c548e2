/*
 * Completes a rename once the media scanner has indexed the renamed file. Scans of any other path
 * are ignored, and a null URI shows a failure toast. When the scanner returns a positive id that
 * differs from the old audio's id, the new audio takes that id, the repository maps the old id to
 * the new one, and the host screen is refreshed.
 */
package app.ringtone.util;

import data.AudioRepository2;
import app.editor.EventBus;
import app.util.MediaUtils;
import app.util.ToastUtil;

import android.content.ContentUris;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.prisario.ringtone.activity.AudioPreviewActivity;
import com.prisario.ringtone.activity.ConvertPreviewActivity;
import com.prisario.ringtone.activity.base.BaseActivity;

import tool.music.ringtonemaker.R;

final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {
    final RenameCallback owner;

    MediaScanCallback(RenameCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        RenameCallback owner = this.owner;
        if (!MediaUtils.equalsNullable(owner.path, path)) return;

        BaseActivity activity = owner.activity;
        if (uri == null) {
            ToastUtil.showToast(activity, R.string.failed);
            return;
        }
        long newId = ContentUris.parseId(uri);
        // A non-positive id, or one equal to the old id, leaves the repository and the screen
        // untouched.
        if (newId <= 0) return;
        if (newId == owner.oldAudio.getId()) return;

        owner.newAudio.setId((int) newId);
        AudioRepository2.getInstance().replaceId(owner.oldAudio.getId(), owner.newAudio.getId());

        if (activity instanceof AudioPreviewActivity) {
            ((AudioPreviewActivity) activity).rename(owner.path);
        } else if (activity instanceof ConvertPreviewActivity) {
            ((ConvertPreviewActivity) activity).refresh(owner.path);
        } else {
            EventBus.getInstance().notifyDataChanged();
        }
    }
}
