package app.editor;

import com.prisario.ringtone.entity.Audio;

import java.util.LinkedList;

/**
 * Callbacks raised when the recorder saved an audio, its recording state or its level list change.
 */
public interface EditorListener {
    void onRecordSaved(Audio audio);

    void setRecording(boolean recording);

    void onRecordData(LinkedList records, int max, int duration);
}
