package app.ringtone.ui;

import app.editor.EventBus;

import com.prisario.ringtone.activity.AudioOutputActivity;

import task.PlayTask;

import app.download.AudioPlayer;

/**
 * Stops the online music player first, then posts a PlayTask event; renders go on.
 */
public final class StartupTask implements Runnable {
    @Override
    public final void run() {
        int outType = AudioOutputActivity.defaultOutType;
        AudioPlayer.getInstance().stop();
        EventBus.getInstance().post(new PlayTask());
    }
}
