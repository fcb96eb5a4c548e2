package runnable;

import com.prisario.ringtone.activity.AudioTrimActivity;

/**
 * Posted trim-screen update: kind 1 fixes the title spacing once the title is laid out, any other
 * kind refreshes the zoom buttons.
 */
public final class DelayedRunnable implements Runnable {
    final AudioTrimActivity activity;
    final int kind;

    public DelayedRunnable(AudioTrimActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            AudioTrimActivity.updateTitleSpacing(activity);
        } else {
            activity.updateZoomButtons();
        }
    }
}
