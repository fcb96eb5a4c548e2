package dialog;

import com.prisario.music.view.SeekBar;

/**
 * What the merge editor hears from its play-mode dialog (mode and interval in seconds) and from
 * its seek bar (a position chosen by the user).
 */
public interface EditorDialogCallback {
    void applyFade(float time, int fadeType);

    void onPlaybackSeek(SeekBar seekBar);
}
