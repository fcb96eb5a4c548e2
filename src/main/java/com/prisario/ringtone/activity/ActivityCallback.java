/*
 * Forwards editor and merge-player events to an activity's views. The playback and position
 * callbacks cast the held activity to AudioMergeActivity2 and update its play button, seek bar and
 * time labels. The load-complete and load-failed callbacks post runnables that cast the same
 * activity to SelectVideoActivity. An instance therefore only suits the callbacks that its own
 * activity type can handle.
 */
package com.prisario.ringtone.activity;

import com.prisario.ringtone.activity.base.BaseActivity;

import editor.MergePlayerListener;
import app.util.MainThreadExecutor;
import app.util.TimeUtils;
import callback.EditorCallback;

final class ActivityCallback implements MergePlayerListener, EditorCallback {
    final BaseActivity activity;

    public ActivityCallback(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override 
    public final void onPlayingChanged(boolean z) {
        ((AudioMergeActivity2) this.activity).playPauseButton.setSelected(z);
    }

    @Override 
    public final void onLoadComplete() {
        // The work is posted through MainThreadExecutor rather than done inline, and the runnable
        // dismisses the loading view.
        MainThreadExecutor.getInstance().post(new SelectVideoRunnable(this));
    }

    @Override 
    public final void onLoadFailed() {
        // DispatchRunnable type 0 performs the same dismissal as the success path, so a failed
        // load also ends the loading state.
        MainThreadExecutor.getInstance().post(new DispatchRunnable(this, 0));
    }

    @Override 
    public final void onPrepared() {
        AudioMergeActivity2 audioMergeActivity = (AudioMergeActivity2) this.activity;
        audioMergeActivity.seekBar.setMax(audioMergeActivity.audioEditor.getDuration());
        audioMergeActivity.seekBar.setProgress(0);
        audioMergeActivity.currentTimeView.setText(TimeUtils.formatDuration(0L));
        audioMergeActivity.durationView.setText(TimeUtils.formatDuration(audioMergeActivity.audioEditor.getDuration()));
    }

    /**
     * Lets callers push a position through the same path that player position callbacks use.
     */
    final void updateProgress(int position) {
        onPositionChanged(position);
    }

    @Override 
    public final void onPositionChanged(int i) {
        AudioMergeActivity2 audioMergeActivity = (AudioMergeActivity2) this.activity;
        int duration = audioMergeActivity.audioEditor.getDuration();
        // The raw position is mapped through the editor before it is shown, so the seek bar and
        // label use the editor's timeline.
        int positionAt = audioMergeActivity.audioEditor.getPositionAt(i);
        // Progress is not pushed while the user holds the seek bar, so an ongoing drag is not
        // overridden, but the time labels still update.
        if (!audioMergeActivity.seekBar.isPressed()) {
            audioMergeActivity.seekBar.setProgress(positionAt);
        }
        audioMergeActivity.currentTimeView.setText(TimeUtils.formatDuration(positionAt));
        audioMergeActivity.durationView.setText(TimeUtils.formatDuration(duration));
    }
}
