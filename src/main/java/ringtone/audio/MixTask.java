package ringtone.audio;

import android.content.Context;

import com.prisario.audio.AudioMixer;
import com.prisario.ringtone.entity.Audio;

/**
 * Mixes the sources added through addAudioSource into one output, reporting to AudioEditor.
 */
public final class MixTask extends AudioProcessTask {
    public MixTask(Context context, Audio audio) {
        super(context, AudioEditor.getInstance(), new AudioMixer(null), audio);
    }
    @Override
    public final void execute() {
        ((AudioMixer) this.processor).process(this.outputPath);
    }
    public final void addAudioSource(String path, int startPos, int endPos, float volume) {
        ((AudioMixer) this.processor).addAudioSource(path, startPos, endPos, volume);
    }
    /**
     * Adds startPos..endPos (ms) of path; endPos 0 or less takes the source to its end.
     */
    public final void addAudioSource3(String path, int startPos, int endPos, float volume) {
        addAudioSource(path, startPos, endPos, volume);
    }
}
