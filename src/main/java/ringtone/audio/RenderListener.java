package ringtone.audio;

import com.prisario.ringtone.entity.Audio;

/**
 * Job events for a screen that runs one job itself instead of queueing it. Each onTask event is
 * handed to the matching onRender method; processing start gives onRenderStart then onRenderPrepared.
 */
public interface RenderListener extends TabLayoutListener {
    void onRenderPrepared(Audio audio);

    void onRenderStart();

    void onRenderFinished(Audio audio);

    void onRenderError(Audio audio, int errorCode);

    void onRenderProgress(Audio audio, int progress);

    void onRenderCancelled(Audio audio);

    @Override
    default void onTaskPrepare(Audio audio) {
        onRenderStart();
        onRenderPrepared(audio);
    }

    @Override
    default void onTaskProgress(Audio audio, int progress) {
        onRenderProgress(audio, progress);
    }

    @Override
    default void onTaskComplete(Audio audio) {
        onRenderFinished(audio);
    }

    @Override
    default void onTaskError(Audio audio, int errorCode) {
        onRenderError(audio, errorCode);
    }

    @Override
    default void onTaskCancelled(Audio audio) {
        onRenderCancelled(audio);
    }

    @Override
    default void onTaskFinished() {
    }
}
