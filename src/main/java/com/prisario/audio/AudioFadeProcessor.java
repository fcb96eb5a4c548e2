/*
 * Applies a fade-in, a fade-out and a gain to an audio file in native code, on the shared
 * AudioProcessPool. process creates a native handle under LOCK, stores it in mHandle and queues a
 * task that passes it, both paths and the settings to the native process. cancel sends the stored
 * handle to the native cancel. The task reads the fields when it runs, so setters called before
 * then still apply.
 */
package com.prisario.audio;

import com.prisario.audio.pool.AudioProcessPool;

import java.lang.ref.WeakReference;

/**
 * 增加淡入淡出功能
 */
public final class AudioFadeProcessor extends AudioProcessor {
    final Object LOCK = new Object();
    double fadeIn = 5d;
    double fadeOut = 7d;
    double gain = 1.0d;

    public void cancel() {
        synchronized (LOCK) {
            if (mHandle != 0) {
                AudioFadeProcessor.this.cancel(mHandle);
            }
        }
    }

    public void process(final String inputFile, final String outputFile) {
        synchronized (LOCK) {
            if (mHandle != 0) {
                return;
            }
            // A zero handle means creation failed, so nothing is queued and mHandle stays zero.
            final long handle = AudioFadeProcessor.this.create(new WeakReference<>(this), 0);
            if (handle != 0) {
                mHandle = handle;
                AudioProcessPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        AudioFadeProcessor.this.process(mHandle, inputFile, outputFile, fadeIn, fadeOut, gain);
                    }
                });
            }
        }
    }

    public void setFadeIn(double fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setFadeOut(double fadeOut) {
        this.fadeOut = fadeOut;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    native final void process(long handle, String inputFile, String outputFile, double fadeIn, double fadeOut, double gain);

}
