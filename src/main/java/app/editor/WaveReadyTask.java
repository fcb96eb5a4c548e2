package app.editor;

import app.audio.WaveData;
import com.prisario.ringtone.entity.Audio;

/**
 * Hands a finished wave load to the listeners on the main thread, with the player that accepted
 * the audio.
 */
final class WaveReadyTask implements Runnable {
    final WaveLoader loader;
    final Audio audio;
    final WaveData waveData;

    WaveReadyTask(WaveLoader loader, Audio audio, WaveData waveData) {
        this.loader = loader;
        this.audio = audio;
        this.waveData = waveData;
    }

    @Override
    public final void run() {
        WaveEvents.TRANSCODING.remove(loader);
        if (loader.isCancelled()) {
            return;
        }
        PlayerController player = PlayerController.acceptedBy(audio);
        if (player != null) {
            player.setPlayInfo(waveData.getPlayInfo());
        }
        for (ProgressListener listener : WaveEvents.listeners(loader)) {
            listener.onAudioLoaded(audio, player);
        }
    }
}
