package app.dialog2;

import com.prisario.ringtone.entity.Audio;

/**
 * A list of online audio whose rows a download dialog can refresh while it runs.
 */
public interface AudioListListener {
    void refreshAudio(Audio audio);

    void updateAudioProgress(Audio audio, int progress);
}
