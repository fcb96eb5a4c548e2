/*
 * Shows one row of an output list of Audio items, in one of two looks picked by bind. State 0
 * items, and state 2 items that are not the AudioEditor's current processing audio, get title,
 * duration, type label and play controls. Any other state gets a waiting text (state 1) or a
 * progress bar with a close button. A state 2 row that is no longer processing is finalised on
 * bind: its duration is read and saved, and its state is set to 0 in both the repository and the
 * object. Clicks start or toggle playback through PlayerManager, toggle selection, or open the
 * cancel or more dialogs. updatePlayState, updatePlayProgress and setDownloadProgress refresh the
 * row from outside.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ActivityHelpers;

import app.dialog2.CancelTaskDialog;
import app.dialog2.ItemMoreDialog;
import app.editor.PlayerManager;
import app.fragment.OutputFolderFragment;
import app.popup.OutputListener;
import app.ringtone.util.RingtoneUtils;

import com.airbnb.lottie.CommonHelpers;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import data.AudioRepository2;

import app.concurrent.BackgroundExecutor;

import ringtone.audio.AudioEditor;

import tool.music.ringtonemaker.R;

import app.util.TimeUtils;

public class AudioOutputItemView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {

    private Context context;
    private boolean selectionMode;
    /**
     * The row's current item, replaced on every bind, so views are reused across items.
     */
    private Audio audio;
    private LinearLayout itemLayout;
    private ImageView checkBox;
    private AppCompatImageView closeButton;
    private AppCompatImageView moreButton;
    private ProgressBar progressBar;
    private LinearLayout infoLayout;
    private TextView nameText;
    private LinearLayout playLayout;
    private ImageView playIcon;
    private SeekBar playSeekBar;
    private TextView progressText;
    private TextView playTimeText;
    private TextView timeText;
    private TextView sizeText;
    private TextView waitText;
    private LinearLayout seekLayout;
    private OutputListener listener;
    private View unviewedMark;
    private FrameLayout listLayout;

    public AudioOutputItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View mView = LayoutInflater.from(context).inflate(R.layout.view_audio_output, this, true);
        itemLayout = mView.findViewById(R.id.music_item);
        playIcon = mView.findViewById(R.id.ivPLay);
        nameText = mView.findViewById(R.id.list_item_text_name);
        waitText = mView.findViewById(R.id.waitText);
        infoLayout = mView.findViewById(R.id.layout);
        seekLayout = mView.findViewById(R.id.seekLayout);
        timeText = mView.findViewById(R.id.list_item_time);
        sizeText = mView.findViewById(R.id.list_item_text_size);
        progressBar = mView.findViewById(R.id.seekBar);
        progressText = mView.findViewById(R.id.progressText);
        listLayout = mView.findViewById(R.id.list_layout);
        moreButton = mView.findViewById(R.id.list_item_more);
        closeButton = mView.findViewById(R.id.list_item_close);
        checkBox = mView.findViewById(R.id.list_item_checkbox);
        playLayout = mView.findViewById(R.id.play_layout);
        playSeekBar = mView.findViewById(R.id.skProgress);
        playTimeText = mView.findViewById(R.id.tvTime);
        unviewedMark = mView.findViewById(R.id.un_viewed_iamge);
    }

    public AudioOutputItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void markViewed() {
        // True only when the item was not yet marked 1, so the repository write happens once per
        // item.
        boolean viewed = audio.getViewed() != 1;
        audio.setViewed(1);
        unviewedMark.setVisibility(GONE);
        if (viewed) {
            // Copied to a final local so the background write targets this item even if the row is
            // rebound before the task runs.
            final Audio item = audio;
            BackgroundExecutor.getExecutor().execute(() -> AudioRepository2.getInstance().updateViewed(item));
        }
    }

    private void setActionsVisible(boolean visible) {
        if (visible) {
            infoLayout.setVisibility(VISIBLE);
            // Selection mode shows a checkbox mirroring checked == 1 and hides the more button,
            // list area and unviewed dot.
            if (selectionMode) {
                checkBox.setVisibility(VISIBLE);
                checkBox.setSelected(audio.getChecked() == 1);
                listLayout.setVisibility(GONE);
                moreButton.setVisibility(GONE);
                unviewedMark.setVisibility(GONE);
            } else {
                checkBox.setVisibility(GONE);
                checkBox.setSelected(false);
                listLayout.setVisibility(VISIBLE);
                moreButton.setVisibility(VISIBLE);
                moreButton.setOnClickListener(this);
                // The unviewed dot shows only when viewed is exactly 0.
                unviewedMark.setVisibility(audio.getViewed() != 0 ? GONE : VISIBLE);
            }
            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);
        } else {
            checkBox.setVisibility(GONE);
            checkBox.setSelected(false);
            listLayout.setVisibility(GONE);
            infoLayout.setVisibility(GONE);
            moreButton.setVisibility(GONE);
            // Clears the row listeners, so a row in progress ignores taps and long presses.
            itemLayout.setOnClickListener(null);
            itemLayout.setOnLongClickListener(null);
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            int state = audio.getState();
            // State 1 shows only the waiting text. Every other state shows the progress bar and
            // its percentage.
            if (state == 1) {
                waitText.setVisibility(VISIBLE);
                seekLayout.setVisibility(GONE);
            } else {
                seekLayout.setVisibility(VISIBLE);
                waitText.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                progressText.setVisibility(VISIBLE);
            }
            unviewedMark.setVisibility(GONE);
            listLayout.setVisibility(VISIBLE);
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(this);
        } else {
            seekLayout.setVisibility(GONE);
            waitText.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            progressText.setVisibility(GONE);
            closeButton.setVisibility(GONE);
        }
    }

    public final void updatePlayProgress(int duration, int pos) {
        // pos uses the same unit as the SeekBar max, which bind sets from the audio's duration.
        playSeekBar.setProgress(pos);
        playTimeText.setText(TimeUtils.formatDuration(pos) + "/" + TimeUtils.formatDuration(duration));
    }

    public final void bind(Audio data, boolean selectionMode) {
        audio = data;
        this.selectionMode = selectionMode;
        nameText.setText(data.getTitle());
        // A state 2 item still being processed by the AudioEditor falls to the progress look
        // below.
        if (data.getState() == 0 || (data.getState() == 2 && !AudioEditor.getInstance().getProcessingAudio().equals(audio))) {
            setActionsVisible(true);
            setProgressVisible(false);
            playIcon.setOnClickListener(this);
            // a finished output that is no longer being processed
            if (data.getState() == 2 && !AudioEditor.getInstance().getProcessingAudio().equals(audio)) {
                // The read duration is cast to int before it is stored and saved.
                int duration = (int) RingtoneUtils.getAudioDuration(data);
                data.setDuration(duration);
                AudioRepository2.getInstance().updateDuration(audio, data.getDuration());
                AudioRepository2.getInstance().updateState(audio, 0);
                // The local object is set to 0 after the repository, so later binds of this object
                // take the plain finished path.
                audio.setState(0);
            }
            timeText.setText(TimeUtils.formatDuration(data.getDuration()));
            int type = data.getType();
            // Type 8 maps to ring_type_0, 4 to ring_type_1, 2 to ring_type_2, and anything else to
            // ring_type_3.
            sizeText.setText(context.getString(type == 8 ? R.string.ring_type_0 : type == 4 ? R.string.ring_type_1 : type == 2 ? R.string.ring_type_2 : R.string.ring_type_3));
            // The max equals the duration, so SeekBar values and player positions share one unit.
            playSeekBar.setMax(data.getDuration());
            playSeekBar.setOnSeekBarChangeListener(this);
            PlayerManager manager = PlayerManager.getInstance();
            boolean isCurrent = data.equals(manager.getCurrentAudio());
            // Restores the right icon and play panel when a reused row is bound to the item now
            // held by PlayerManager.
            updatePlayState(isCurrent, manager.isStopped(), manager.isPlaying());
        } else {
            setActionsVisible(false);
            setProgressVisible(true);
        }
    }

    @Override
    public final void onClick(View view) {
        // Outside selection mode, any click marks the item viewed.
        if (!selectionMode) {
            markViewed();
        }
        switch (view.getId()) {
            case R.id.ivPLay:
                // Together with the check above, a play-icon click always marks the item viewed.
                if (selectionMode) {
                    markViewed();
                }
                Audio playing = PlayerManager.getInstance().getCurrentAudio();
                // A different item tells the fragment which audio was playing before (possibly
                // null), then starts this one. The same item just toggles play and pause.
                if (!audio.equals(playing)) {
                    if (null != listener) {
                        ((OutputFolderFragment) listener).onPlayingAudioChanged(playing);
                        PlayerManager.getInstance().play(audio);
                    } else {
                        PlayerManager.getInstance().play(audio);
                    }
                } else {
                    PlayerManager.getInstance().playPause();
                }
                break;
            case R.id.list_item_close:
                CancelTaskDialog dialog = new CancelTaskDialog();
                Bundle bundle = new Bundle();
                // The dialog finds the item under the "audio" key.
                bundle.putParcelable("audio", audio);
                dialog.setArguments(bundle);
                dialog.show(((BaseActivity) context).getSupportFragmentManager(), null);
                break;
            case R.id.list_item_more:
                // The menu opens only when CommonHelpers.allowClick() returns true.
                if (CommonHelpers.allowClick()) {
                    ItemMoreDialog.newInstance(audio).show(((BaseActivity) context).getSupportFragmentManager(), null);
                }
                break;
            case R.id.music_item:
                if (selectionMode) {
                    // Flips the stored flag through the checkbox: checked 0 makes the box
                    // selected, then checked is written back as 1, so both stay in step.
                    checkBox.setSelected(audio.getChecked() != 1);
                    audio.setChecked(checkBox.isSelected() ? 1 : 0);
                    if (listener != null) {
                        ((OutputFolderFragment) listener).onItemChecked(audio, checkBox.isSelected(), true);
                    }
                } else {
                    // Same play-or-toggle logic as the play icon.
                    Audio item = PlayerManager.getInstance().getCurrentAudio();
                    if (!audio.equals(item)) {
                        if (null != listener) {
                            ((OutputFolderFragment) listener).onPlayingAudioChanged(item);
                            PlayerManager.getInstance().play(audio);
                        } else {
                            PlayerManager.getInstance().play(audio);
                        }
                    } else {
                        PlayerManager.getInstance().playPause();
                    }
                }
                break;
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        // In selection mode nothing happens, but the long press is still consumed.
        if (listener != null && !selectionMode) {
            ((OutputFolderFragment) listener).onItemLongClick(audio);
        }
        // Returning true stops a click from also firing after the long press.
        return true;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so progress set by updatePlayProgress or updatePlayState does not
        // send a seek back to the player.
        if (fromUser) {
            PlayerManager.getInstance().seekTo(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void setListener(OutputFolderFragment listener) {
        this.listener = listener;
    }

    /**
     * isPlaying means this row is the current audio, and paused means the player is stopped.
     * playing picks the pause icon; otherwise the icon comes from ActivityHelpers.audioIcon(audio).
     */
    public final void updatePlayState(boolean isPlaying, boolean paused, boolean playing) {
        // The play panel shows only for the current item while the player is not stopped.
        if (isPlaying && !paused) {
            playIcon.setImageResource(playing ? R.drawable.vector_main_pause : ActivityHelpers.audioIcon(audio));
            playLayout.setVisibility(VISIBLE);
            PlayerManager manager = PlayerManager.getInstance();
            // Fills the bar and time right away instead of waiting for the next updatePlayProgress
            // call.
            playSeekBar.setProgress(manager.getPosition());
            playTimeText.setText(TimeUtils.formatDuration(manager.getPosition()) + "/" + TimeUtils.formatDuration(manager.getDuration()));
        } else {
            playIcon.setImageResource(ActivityHelpers.audioIcon(audio));
            playLayout.setVisibility(GONE);
        }
    }

    public final void setDownloadProgress(int progress) {
        progressBar.setProgress(progress);
        // The label adds a space before the percent sign, unlike the mixer label.
        progressText.setText(progress + " %");
    }
}
