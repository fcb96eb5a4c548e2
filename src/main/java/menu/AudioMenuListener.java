package menu;

import com.prisario.ringtone.entity.Audio;

import app.editor.AudioPlayer;

/**
 * The trim screen as seen from its "more" menu and from the clip work the menu starts: the menu
 * action picked (its title string id), a loaded or updated audio, and a finished clip action.
 */
public interface AudioMenuListener {
    void onClipboardAction(int action);

    void onAudioUpdated(Audio audio);

    void onAudioLoaded(Audio audio, AudioPlayer audioPlayer);

    void onAudioMenuAction(Audio audio, int menuId);
}
