/*
 * Holds the arguments of a postponed load and, when run, passes the same audio and allowConvert
 * flag to the given loader's load method.
 */
package app.editor;

import com.prisario.ringtone.entity.Audio;

/**
 * Starts the load that waited for the previous one.
 */
final class ReloadTask implements Runnable {
    final WaveLoader loader;
    final Audio audio;
    final boolean allowConvert;

    ReloadTask(WaveLoader loader, Audio audio, boolean allowConvert) {
        this.loader = loader;
        this.audio = audio;
        this.allowConvert = allowConvert;
    }

    @Override
    public final void run() {
        loader.load(audio, allowConvert);
    }
}
