/*
 * Shows a message toast in the player's last context. It is posted to the main thread because the
 * player's error paths run on other threads.
 */
package app.download;

import app.util.ToastUtil;

final class ToastRunnable implements Runnable {
    final AudioPlayer player;
    final String message;

    @Override
    public final void run() {
        ToastUtil.showToast(player.context, 1, message);
    }

    ToastRunnable(AudioPlayer p, String m) {
        player = p;
        message = m;
    }
}
