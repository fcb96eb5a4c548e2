package ringtone.audio;

import android.content.Context;

import com.prisario.audio.AudioMerger;
import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.entity.Audio;

/**
 * Merges the sources added through addAudioSource. The Context constructor reports to
 * AudioEditor; the BActivity constructor reports to the given callback.
 */
public final class MergeTask extends AudioProcessTask {
    public MergeTask(Context context, Audio audio) {
        super(context, AudioEditor.getInstance(), new AudioMerger(null), audio);
    }
    public MergeTask(BActivity activity, TabLayoutListener callback, Audio audio) {
        super(activity, callback, new AudioMerger(null), audio);
    }
    @Override
    public final void execute() {
        ((AudioMerger) this.processor).process(this.outputPath);
    }
    public final void addAudioSource(String path, int startPos, int endPos, float volume) {
        ((AudioMerger) this.processor).addAudioSource(path, startPos, endPos, volume);
    }
    public final void setCrossSecond(float seconds) {
        ((AudioMerger) this.processor).setCrossSecond(seconds);
    }
    public final void setIntervalSecond(float seconds) {
        ((AudioMerger) this.processor).setIntervalSecond(seconds);
    }
    /**
     * Adds startPos..endPos (ms) of path; endPos 0 or less takes the source to its end.
     */
    public final void addAudioSource2(String path, int startPos, int endPos, float volume) {
        addAudioSource(path, startPos, endPos, volume);
    }
    public final boolean hasSources() {
        return ((AudioMerger) this.processor).getSourceCount() > 0;
    }
    public final void setCrossSeconds(float seconds) {
        setCrossSecond(seconds);
    }
    public final void setIntervalSeconds(float seconds) {
        setIntervalSecond(seconds);
    }
    /**
     * Runs this task at once instead of through the AudioEditor queue. A failed prepare is
     * reported as error -1.
     */
    public final void start() {
        if (prepare()) {
            execute();
        } else {
            this.callback.onTaskError(this.audio, -1);
            this.callback.onTaskFinished();
        }
    }
}
