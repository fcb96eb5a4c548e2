package app.editor;

import com.prisario.ringtone.entity.Audio;

import java.util.LinkedList;

/**
 * Callbacks raised when the editor's audio, keep-playing state or record list change.
 */
public interface EditorListener {
    void onAudioChanged(Audio audio);

    void onKeepPlaying(boolean playing);

    void onListProcessed(LinkedList records, int pos, int delta);
}
