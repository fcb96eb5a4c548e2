package ringtone.audio;

import com.prisario.ringtone.entity.Audio;

/**
 * One render job as the AudioEditor queue sees it. prepare runs on the caller's thread before the
 * job is queued; execute starts the work and the job reports back through its callback.
 */
public interface RenderJob {
    boolean prepare();

    void execute();

    void cancel();

    void discard();

    Audio getAudio();
}
