package com.prisario.ringtone.activity;

import com.prisario.ringtone.entity.Audio;

import java.util.List;

/**
 * What the trim source picker loads in the background: every audio, and the one to preselect
 * (null when none matches).
 */
final class AudioListData {
    final List<Audio> audioList;
    final Audio selectedAudio;

    AudioListData(List<Audio> audioList, Audio selectedAudio) {
        this.audioList = audioList;
        this.selectedAudio = selectedAudio;
    }
}
