/*
 * Plays a preview of one `Audio` passed in the fragment arguments under "audio" and shows its
 * progress. `onCreateView` builds the views, creates an `AudioPlayer`, registers this fragment as
 * its listener and loads the audio. After that, player callbacks drive the play/pause state, the
 * elapsed time text and the seek bar, and user drags on the seek bar seek the player. The
 * `tracking` flag stops progress callbacks from moving the thumb while the user holds it. Playback
 * pauses in `onPause`, and the player is released when the view is destroyed.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.editor.AudioListener;
import app.editor.AudioPlayer;
import app.ui.ThemedDialogFragment;
import app.util.TimeUtils;
import app.util.ToastUtil;

import com.prisario.ringtone.entity.Audio;

import tool.music.ringtonemaker.R;

public class AudioPreviewFragment extends ThemedDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioListener {

    private ImageView playPauseView;

    private TextView currentTimeView;

    private TextView totalTimeView;

    private SeekBar progressBar;

    private AudioPlayer player;

    private Audio audio;

    /**
     * True only between `onStartTrackingTouch` and `onStopTrackingTouch`, so `onProgress` leaves
     * the thumb under the user's finger alone during a drag.
     */
    private boolean tracking = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle extras = getArguments();
        if (extras != null) {
            // If there are no arguments, `audio` stays null and is still handed to `player.load`.
            audio = (Audio) extras.getParcelable("audio");
        }

        View rootView = inflater.inflate(R.layout.dialog_audio_preview, container, false);
        currentTimeView = (TextView) rootView.findViewById(R.id.current_time);
        totalTimeView = (TextView) rootView.findViewById(R.id.total_time);
        playPauseView = (ImageView) rootView.findViewById(R.id.play_pause);
        playPauseView.setOnClickListener(this);
        progressBar = (SeekBar) rootView.findViewById(R.id.progress);
        progressBar.setOnSeekBarChangeListener(this);
        // The range of 100 only holds until `onAudioLoaded` sets the max to the duration, so that
        // the bar's progress uses the same units as `currentPosition`.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        player = new AudioPlayer();
        // The listener is registered before `load` so the `onAudioLoaded` callback reaches this
        // fragment.
        player.addListener(this);
        player.load(audio);
        return rootView;
    }

    @Override
    public final void setPlaying(boolean isPlaying) {
        playPauseView.setSelected(isPlaying);
    }

    @Override
    public final void onProgress(int offset, int currentPosition) {
        currentTimeView.setText(TimeUtils.formatDuration(currentPosition));
        // During a drag only the time text updates, and the bar keeps the user's position.
        if (!tracking) {
            progressBar.setProgress(currentPosition);
        }
    }

    @Override
    public final void onPlayerReset() {
    }

    /**
     * Any code other than the one named below shows the generic unknown-error message.
     */
    @Override
    public final void onError(int error) {
        // 1879048193 is the error code for a file that cannot be opened
        ToastUtil.showToast(activity, error == 1879048193 ? R.string.invalid_file : R.string.unknown_error);
    }

    @Override
    public final void onAudioLoaded(Audio audio) {
        progressBar.setMax(audio.getDuration());
        totalTimeView.setText(TimeUtils.formatDuration(audio.getDuration()));
        // Brings the button and the position in line with the player's state at the moment loading
        // finishes, in case it is already playing or positioned.
        setPlaying(player.isPlaying());
        onProgress(player.getSeekOffset(), player.getCurrentPosition());
    }

    @Override
    public final void onClick(View v) {
        player.togglePlay();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The listener is removed before release so no callbacks touch views that have been
        // destroyed.
        player.removeListener(this);
        player.release();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops audio from continuing while the dialog is not in the foreground.
        player.pause();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { if (fromUser)
        player.seekTo(progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
    }
}
