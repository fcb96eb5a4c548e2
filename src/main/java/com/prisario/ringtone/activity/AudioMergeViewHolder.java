/*
 * Row holder for the merge list. It shows one audio's title, an artist-or-folder line, a play
 * image and an animated play indicator, and lets the user play the audio, open a menu from its
 * delete button, or drag the row. updatePlayState draws the play state; it is called from
 * bindAudio with PlayerManager's current state and from the adapter's payload updates. Touching
 * the drag handle starts a drag through the activity's ItemTouchHelper, and the drag callbacks dim
 * the row while it moves.
 */
package com.prisario.ringtone.activity;

import android.support.v4.media.session.AppHelpers;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ActivityHelpers;

import app.dialog2.PlaylistMenuDialog;
import app.editor.PlayerManager;

import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.SimplePlayImage;

import app.adapter.BaseViewHolder;
import drag.DragCallback;

import tool.music.ringtonemaker.R;

final class AudioMergeViewHolder extends BaseViewHolder implements DragCallback, View.OnClickListener, View.OnTouchListener {
    /**
     * Audio set by the last bindAudio call. Clicks and icon choice read it, so bindAudio must run
     * before any click or updatePlayState.
     */
    private Audio audio;
    final AudioMergeActivity2 activity;
    private ImageView dragHandle;
    private ImageView image;
    private ImageView deleteButton;
    private SimplePlayImage playState;
    private TextView titleView;
    private TextView subtitleView;

    public AudioMergeViewHolder(AudioMergeActivity2 audioMergeActivity2, View view) {
        super(view);
        this.activity = audioMergeActivity2;
        this.dragHandle = (ImageView) view.findViewById(R.id.item_drag);
        this.image = (ImageView) view.findViewById(R.id.item_image);
        this.deleteButton = (ImageView) view.findViewById(R.id.item_delete);
        this.playState = (SimplePlayImage) view.findViewById(R.id.item_state);
        this.titleView = (TextView) view.findViewById(R.id.item_title);
        this.subtitleView = (TextView) view.findViewById(R.id.item_subtitle);
        this.image.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        // Only the handle starts drags, so touches elsewhere on the row keep their normal click
        // behaviour.
        this.dragHandle.setOnTouchListener(this);
    }

    @Override
    public final void onDragEnd() {
        this.itemView.setAlpha(1.0f);
    }

    @Override
    public final void onDragStart() {
        // The row is dimmed to 30% opacity while dragged, and onDragEnd restores full opacity.
        this.itemView.setAlpha(0.3f);
    }

    public final void bindAudio(Audio audio) {
        this.audio = audio;
        // Alpha is reset here as well, so a recycled holder that was dimmed during a drag is shown
        // at full opacity again.
        this.itemView.setAlpha(1.0f);
        this.titleView.setText(audio.getTitle());
        this.subtitleView.setText(AppHelpers.artistOrFolder(this.activity, this.audio));
        PlayerManager playerManager = PlayerManager.getInstance();
        updatePlayState(this.audio.equals(playerManager.getCurrentAudio()), playerManager.isLoading(), playerManager.isPlaying());
    }

    /**
     * Arguments are: this row is the current audio, the player is loading, the player is playing.
     * Current and playing shows the pause image with the indicator running. Current and paused but
     * not loading keeps the indicator visible but stopped, with the audio's own icon. Any other
     * case, including current while loading, hides the indicator.
     */
    public final void updatePlayState(boolean z6, boolean z7, boolean z8) {
        if (z6 && !z7) {
            this.playState.setVisibility(View.VISIBLE);
            if (z8) {
                this.image.setImageResource(R.drawable.vector_main_pause);
                this.playState.start();
                return;
            } else {
                this.image.setImageResource(ActivityHelpers.audioIcon(this.audio));
                this.playState.stop();
                return;
            }
        }
        this.image.setImageResource(ActivityHelpers.audioIcon(this.audio));
        this.playState.stop();
        this.playState.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View view) {
        ImageView imageView = this.image;
        AudioMergeActivity2 audioMergeActivity2 = this.activity;
        if (view == imageView) {
            // The activity's audio editor is stopped first, even when the tap only toggles pause
            // on the current audio.
            audioMergeActivity2.audioEditor.stop();
            // Tapping the audio that is already current toggles pause and resume instead of
            // restarting it; any other audio starts through PlayerManager.play.
            if (this.audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
                PlayerManager.getInstance().togglePlay();
                return;
            } else {
                PlayerManager.getInstance().play(this.audio);
                return;
            }
        }
        if (view == this.deleteButton) {
            // The dialog gets this row's adapter position along with the audio, and the activity
            // is attached before the dialog is shown.
            PlaylistMenuDialog newInstance = PlaylistMenuDialog.newInstance(2, getAdapterPosition(), this.audio);
            newInstance.setActivity(audioMergeActivity2);
            newInstance.show(audioMergeActivity2.getSupportFragmentManager(), null);
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        AudioMergeActivity2 audioMergeActivity2 = this.activity;
        // A drag starts only on ACTION_DOWN (action 0) and only while the RecyclerView is neither
        // computing layout nor running item animations. Otherwise the method returns false and
        // leaves the touch unconsumed.
        if (audioMergeActivity2.recyclerView.isComputingLayout() || audioMergeActivity2.recyclerView.getItemAnimator().isRunning() || motionEvent.getAction() != 0) {
            return false;
        }
        if (!audioMergeActivity2.recyclerView.getItemAnimator().isRunning()) {
            audioMergeActivity2.itemTouchHelper.startDrag(this);
        }
        // Returning true consumes the down event, so the handle's touch goes no further.
        return true;
    }
}
