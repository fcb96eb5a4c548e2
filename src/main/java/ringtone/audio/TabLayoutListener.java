package ringtone.audio;

import com.prisario.ringtone.entity.Audio;

/**
 * Events of one render job. onTaskFinished follows every terminal event (complete, cancel, error).
 */
public interface TabLayoutListener {
    void onTaskPrepare(Audio audio);

    void onTaskProgress(Audio audio, int progress);

    void onTaskComplete(Audio audio);

    void onTaskError(Audio audio, int errorCode);

    void onTaskCancelled(Audio audio);

    void onTaskFinished();
}
