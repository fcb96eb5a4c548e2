package editor;

import com.prisario.ringtone.entity.Audio;

import java.util.List;

/**
 * Progress of AudioMixEngine while it readies a list of audios, on the main thread. A null audio
 * in onTranscodeFailed means the whole run failed.
 */
public interface MixEngineListener {
    void onTranscodeStart(Audio audio);

    void onTranscodeProgress(Audio audio, int progress);

    void onTranscodeFinished();

    void onTranscodeFailed(Audio audio);

    void onAudioListLoaded(List audios);
}
