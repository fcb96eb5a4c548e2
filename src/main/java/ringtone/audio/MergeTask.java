package ringtone.audio;

import android.content.Context;

import com.prisario.audio.AudioMerger;
import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.entity.Audio;

/**
 * Merges the sources added through addAudioSource. The Context constructor reports to
 * MixLayoutListener; the BActivity constructor reports to the given callback.
 */
public final class MergeTask extends AudioProcessTask {
    public MergeTask(Context context, Audio audio) {
        super(context, MixLayoutListener.getInstance(), new AudioMerger(null), audio);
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
}
