package app.editor;

import com.prisario.ringtone.entity.Audio;

/**
 * Save callbacks from RingtoneMaker, delivered on the main thread: onSaveStart when a save begins,
 * onAudioMenuAction with the produced audio and its job (1 cut, 2 merge, 3 record, 4 preview),
 * onClipFailed when a save fails.
 */
public interface PlaybackListener {
    default void onSaveStart() {
    }
    void onAudioMenuAction(Audio audio, int kind);
    void onClipFailed();
}
