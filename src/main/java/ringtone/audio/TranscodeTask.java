/*
 * Configures an AudioTranscoder through setters that pass values straight to it, then runs it into
 * the outputPath that the base class's prepare created.
 */
package ringtone.audio;

import android.content.Context;

import com.prisario.audio.AudioTranscoder;
import com.prisario.ringtone.entity.Audio;

/**
 * Transcodes one source and reports to AudioEditor. execute uses outputPath, so prepare must
 * run first.
 */
public final class TranscodeTask extends AudioProcessTask {
    /**
     * Always reports to the AudioEditor singleton; no other callback can be passed.
     */
    public TranscodeTask(Context context, Audio audio) {
        super(context, AudioEditor.getInstance(), new AudioTranscoder(null), audio);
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
    /**
     * setSourcePath, setGain2, setStartPosition and setDuration2 only forward to the setters
     * above, which hand the value to the transcoder.
     */
    public final void setSourcePath(String path) {
        setDataSource(path);
    }
    public final void setGain2(float gain) {
        setGain(gain);
    }
    public final void setStartPosition(int startPos) {
        setStartPos(startPos);
    }
    public final void setDuration2(int duration) {
        setDuration(duration);
    }
}
