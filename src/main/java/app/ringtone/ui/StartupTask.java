package app.ringtone.ui;

import app.editor.EventBus;

import com.prisario.ringtone.activity.AudioOutputActivity;

import task.PlayTask;

import ringtone.audio.AudioEditor;

/**
 * Stops the editor's audio first, then posts a PlayTask event.
 */
public final class StartupTask implements Runnable {
    @Override
    public final void run() {
        int outType = AudioOutputActivity.defaultOutType;
        AudioEditor.getInstance().stop();
        EventBus.getInstance().post(new PlayTask());
    }
}
