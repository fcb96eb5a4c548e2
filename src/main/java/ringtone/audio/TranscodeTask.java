package ringtone.audio;

import android.content.Context;

import com.prisario.audio.AudioTranscoder;
import com.prisario.ringtone.entity.Audio;

/**
 * Transcodes one source and reports to MixLayoutListener. execute uses outputPath, so prepare must
 * run first.
 */
public final class TranscodeTask extends AudioProcessTask {
    public TranscodeTask(Context context, Audio audio) {
        super(context, MixLayoutListener.getInstance(), new AudioTranscoder(null), audio);
    }
    @Override
    public final void execute() {
        ((AudioTranscoder) this.processor).process(this.outputPath);
    }
    public final void setDataSource(String path) {
        ((AudioTranscoder) this.processor).setDataSource(path);
    }
    public final void setDuration(int duration) {
        ((AudioTranscoder) this.processor).setDuration(duration);
    }
    public final void setGain(float gain) {
        ((AudioTranscoder) this.processor).setGain(gain);
    }
    public final void setStartPos(int startPos) {
        ((AudioTranscoder) this.processor).setStartPos(startPos);
    }
}
