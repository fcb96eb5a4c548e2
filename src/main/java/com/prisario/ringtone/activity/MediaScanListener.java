/*
 * Media scanner client for VideoToMp3ActivityEx. When the scan of the output file completes, it
 * builds an Audio record for that file and inserts it through AudioRepository2. It then opens
 * AudioPreviewActivity for the record and finishes the activity.
 */
package com.prisario.ringtone.activity;

import android.content.ContentUris;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.media.session.AppHelpers;

import app.util.FileUtils;

import com.prisario.ringtone.entity.Audio;

import data.AudioRepository2;

import java.io.File;
import java.util.Date;

final class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    final VideoToMp3ActivityEx activity;

    @Override // android.media.MediaScannerConnection.MediaScannerConnectionClient
    public final void onMediaScannerConnected() {
    }

    @Override // android.media.MediaScannerConnection.MediaScannerConnectionClient
    public final void onScanCompleted(String str, Uri uri) {
        Audio audio = new Audio();
        // A null URI leaves everything as it is: nothing is saved, and the activity neither opens
        // the preview nor finishes.
        if (uri != null) {
            // The record id is the numeric last segment of the content URI, narrowed from long to
            // int.
            audio.setId((int) ContentUris.parseId(uri));
            audio.setTitle(FileUtils.getFileName(str, false));
            audio.setPath(str);
            File file = new File(str);
            audio.setSize(file.length());
            VideoToMp3ActivityEx videoToMp3ActivityEx = this.activity;
            // The duration comes from the activity's mTotalTime, not from the file.
            audio.setDuration((int) videoToMp3ActivityEx.mTotalTime);
            audio.setSortKey(AppHelpers.titleKey(audio.getName()));
            audio.setExtension("mp3");
            audio.setFolderPath(file.getParent());
            audio.setArtist("RingtoneMaker");
            audio.setAlbum("RingtoneMaker");
            audio.setKind(1);
            audio.setSourceType(5);
            audio.setStatus(0);
            audio.setDateModified(new Date().getTime());
            AudioRepository2.getInstance().insert(audio);
            // The record is inserted before the preview opens, and the activity is closed last.
            AudioPreviewActivity.start(videoToMp3ActivityEx, audio);
            videoToMp3ActivityEx.finish();
        }
    }

    MediaScanListener(VideoToMp3ActivityEx videoToMp3ActivityEx) {
        this.activity = videoToMp3ActivityEx;
    }
}
