/*
 * Accepts an object only when it is a View whose id is the audio editor's audio list.
 */
package com.prisario.ringtone.activity;

import android.view.View;

import app.util.ViewFilter;

import tool.music.ringtonemaker.R;

final class AudioListViewFilter implements ViewFilter {
    @Override 
    public final boolean accept(Object obj) {
        return ((View) obj).getId() == R.id.audio_editor_audio_list;
    }
}
