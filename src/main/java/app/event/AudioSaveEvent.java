package app.event;

import app.editor.EventBus;
import com.prisario.ringtone.entity.Audio;
import java.util.ArrayList;

/**
 * An edited audio was saved in place of the selected audio at {@code index} of the shared
 * selection: newAudio takes oldAudio's place.
 */
public class AudioSaveEvent {
    public final Audio newAudio;
    public final Audio oldAudio;

    public AudioSaveEvent(Audio newAudio, int index) {
        this.newAudio = newAudio;
        ArrayList<Audio> audios = EventBus.getInstance().getAudioList();
        this.oldAudio = audios != null && index >= 0 && index < audios.size() ? audios.get(index) : null;
    }
}
