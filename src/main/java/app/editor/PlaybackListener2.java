package app.editor;

import editor.MixEngineListener;

/**
 * Listener of AudioMixEngine for screens that only ready their list.
 */
public interface PlaybackListener2 extends MixEngineListener {
}
