package app.editor;

import app.util.MainThreadExecutor;
import com.prisario.ringtone.entity.Audio;

import java.io.File;

/**
 * One wave load on the background executor. Whatever happens, the loader's pending request is
 * started afterwards.
 */
final class LoadWaveTask implements Runnable {
    final WaveLoader loader;
    final Audio audio;
    final boolean allowConvert;

    LoadWaveTask(WaveLoader loader, Audio audio, boolean allowConvert) {
        this.loader = loader;
        this.audio = audio;
        this.allowConvert = allowConvert;
    }

    private void post(final int kind) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                WaveEvents.dispatch(loader, kind);
            }
        });
    }

    @Override
    public final void run() {
        post(0);
        try {
            if (audio.getPath() == null || !new File(audio.getPath()).canRead()) {
                post(3);
                return;
            }
            WaveLoader.loadWave(loader, audio, allowConvert);
        } catch (CancelledException e) {
            // Superseded or stopped: quiet end. Otherwise the player refused the file.
            post(loader.isCancelled() ? 2 : 1);
        } catch (Exception e) {
            e.printStackTrace();
            post(loader.isCancelled() ? 2 : 1);
        } finally {
            WaveLoader.processPending(loader);
        }
    }
}
