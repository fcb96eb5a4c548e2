/*
 * Closes the render dialog and then passes the audio to the host `AudioTrimActivity` as menu
 * action 3. The owner's activity must be an `AudioTrimActivity`, or the cast throws.
 */
package app.dialog2;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;

final class ExportRunnable implements Runnable {

    final Audio audio;

    final FadeRenderDialog owner;

    ExportRunnable(FadeRenderDialog owner, Audio audio) {
        this.owner = owner;
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Allowing state loss means dismissing does not throw if the host state has already been
        // saved.
        owner.dismissAllowingStateLoss();
        ((AudioTrimActivity) owner.activity).onAudioMenuAction(audio, 3);
    }
}
