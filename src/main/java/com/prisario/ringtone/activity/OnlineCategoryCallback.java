/*
 * Download callback for OnlineCategoryActivity that reacts to a status change for the whole
 * category. Every call hides the progress bar. Status 2 removes the download-category layout's
 * click listener and starts downloading the category's audio URLs whose download state is not 3.
 * Any other status restores the activity as that layout's listener.
 */
package com.prisario.ringtone.activity;

import android.support.v4.media.session.AppHelpers;
import android.view.View;

import app.download.AudioInfoUtils;
import app.editor.EventBus;

import com.prisario.ringtone.entity.Audio;

import request.DownloadCallback;

import app.event.CategoryChangedEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tool.music.ringtonemaker.R;

final class OnlineCategoryCallback implements DownloadCallback {
    final OnlineCategoryActivity activity;

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStatusChanged(int status) {
        OnlineCategoryActivity onlineCategoryActivity = this.activity;
        // The progress bar is hidden before the status is checked, whatever the status.
        onlineCategoryActivity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        if (status == 2) {
            // With the listener cleared, further taps on the layout do nothing.
            onlineCategoryActivity.downloadCategoryLayout.setOnClickListener(null);
            List lAudios = onlineCategoryActivity.category.getAudioList();
            ArrayList downloadedAudios = AudioInfoUtils.downloadedAudios;
            ArrayList list = null;
            // URLs are collected only when the category has audios, skipping those for which AppHelpers.downloadState
            // returns 3.
            if (lAudios != null && lAudios.size() != 0) {
                list = new ArrayList();
                Iterator it = lAudios.iterator();
                while (it.hasNext()) {
                    Audio audio = (Audio) it.next();
                    if (AppHelpers.downloadState(audio.getUrl()) != 3) {
                        list.add(audio.getUrl());
                    }
                }
            }

            // list stays null when the category has no audios, and it is empty when every audio is
            // in state 3; in both cases no download starts and no event is posted.
            if (list != null && list.size() > 0) {
                String str = onlineCategoryActivity.category.getName();
                AppHelpers.downloadCategory(str, list, onlineCategoryActivity.category.getKey(), onlineCategoryActivity);
                // Only the category named exactly "Most Download" also posts a
                // CategoryChangedEvent with the URLs being downloaded.
                if ("Most Download".equals(onlineCategoryActivity.category.getName())) {
                    EventBus.getInstance().post(new CategoryChangedEvent(list));
                }
            }
        } else {
            // Any status other than 2 sets the activity back as the layout's click listener.
            onlineCategoryActivity.downloadCategoryLayout.setOnClickListener(onlineCategoryActivity);
        }
    }

    OnlineCategoryCallback(OnlineCategoryActivity onlineCategoryActivity) {
        this.activity = onlineCategoryActivity;
    }
}
