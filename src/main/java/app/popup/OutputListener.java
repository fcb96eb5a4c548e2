package app.popup;

import com.prisario.ringtone.entity.Audio;

/**
 * The output list as seen from one of its rows: check changes, long presses, and the audio that
 * was current before a row started playing.
 */
public interface OutputListener {
    void onItemChecked(Audio audio, boolean checked, boolean fromUser);

    void onItemLongClick(Audio audio);

    void onPlayingAudioChanged(Audio previous);
}
