/*
 * Previews a mix of two audio clips passed in the intent and sends the mix settings on to
 * AudioFileMergerActivity for saving. onCreate sorts the clips by duration: firstPlayer plays the
 * longer clip, secondPlayer the shorter one, and mixEntities holds them in that same order. The
 * shortest/longest toggle sets whether the output runs for the shorter or the longer duration. It
 * records the choice in shortestSelected, which onPlayComplete and onSave both read. The drag view
 * seeks both players together, and player callbacks for progress, completion, stop and reset
 * update the drag view and the play button icon.
 */
package com.prisario.ringtonemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.entity.AudioEntity;
import com.prisario.ringtonemaker.entity.MixerAttr;
import com.prisario.ringtonemaker.view.AudioMixCallback;
import com.prisario.ringtonemaker.view.AudioMixDragView;
import com.prisario.ringtonemaker.view.AudioMixTopTextView;
import com.prisario.ringtonemaker.view.AudioMixView;
import com.prisario.ringtonemaker.view.AudioMixerSeekBarLayout;
import com.lb.library.AndroidUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.common.media.audio.MixPlayer;
import app.common.media.audio.MixcallBack;
import app.common.media.dialog.CropSeekListener;
import app.common.media.dialog.MixSaveDialog;
import app.common.media.util.ActivityHelper;
import app.common.media.util.LaunchHelper;
import tool.music.ringtonemaker.R;

public class MixerViewActivity extends BaseActivity implements View.OnClickListener, MixcallBack, AudioMixCallback, CropSeekListener {

    private ImageView playBtn;
    private AudioMixTopTextView topTextView;
    private AudioMixDragView dragView;
    private AudioMixerSeekBarLayout topSeekLayout;
    private AudioMixerSeekBarLayout bottomSeekLayout;
    private AudioMixView longestAudioView;
    private AudioMixView shortestAudioView;

    private TextView shortestBtn;
    private TextView longestBtn;
    /**
     * Starts true to match shortestBtn, which onCreate marks as selected.
     */
    private boolean shortestSelected = true;

    /**
     * Longer and shorter of the two clip durations, in the units getDuration returns; they set the
     * ranges of the views and the output duration.
     */
    private long maxDuration;
    private long minDuration;
    private String longerPath;
    private String shorterPath;
    private AudioEntity mixAudioentityFirst;
    private AudioEntity mixAudioentitySecond;
    private AudioEntity longerEntity;
    private AudioEntity shorterEntity;
    private MixSaveDialog saveDialog;
    /**
     * Time of the last accepted submit tap, used to ignore repeat taps.
     */
    private long lastSubmitTime;

    /**
     * Both volumes default to 1.0 and are copied into MixerAttr as firstVolume and secondVolume on
     * save.
     */
    float leftVolume = 1.0f;
    float rightVolume = 1.0f;
    private MixerAttr mixerAttr;
    /**
     * Holds the longer clip and then the shorter one; it is sent as a Serializable extra, which
     * works because ArrayList is Serializable.
     */
    private List mixEntities = new ArrayList();

    MixPlayer firstPlayer;
    MixPlayer secondPlayer;


    @Override
    public void onClick(View view) {
        // The play and reset cases break out of the switch to reach updatePlayState below; every
        // other case returns.
        switch (view.getId()) {
            case R.id.audiomix_back:
                mixBack();
                return;
            case R.id.longest_btn:
                if (this.longestBtn.isSelected()) {
                    return;
                }
                this.shortestBtn.setSelected(false);
                this.longestBtn.setSelected(true);
                // Longest mode gives both views the range (max, max), so the output spans the
                // whole longer clip.
                this.longestAudioView.setRange(this.maxDuration, this.maxDuration);
                this.dragView.setRange(this.maxDuration, this.maxDuration);
                this.shortestSelected = false;
                return;
            case R.id.mixer_submit:
                // Ignore repeated taps within one second
                if (System.currentTimeMillis() - this.lastSubmitTime < 1000) {
                    return;
                }
                this.lastSubmitTime = System.currentTimeMillis();
                // Both players are paused and the icon reset before the save dialog opens.
                this.firstPlayer.pause();
                this.secondPlayer.pause();
                this.playBtn.setImageResource(R.drawable.vector_icon_mixplay);
                if (this.mixEntities != null) {
                    this.saveDialog = MixSaveDialog.newInstance(this, this.mixEntities, 1);
                    this.saveDialog.show(getSupportFragmentManager(), null);
                    // Registers this activity as the dialog's listener.
                    this.saveDialog.setListener(this);
                    return;
                }
                return;
            case R.id.play_btn:
                break;
            case R.id.reset_btn:
                // Reset seeks both players to 0 and resets the drag view. If either player is
                // running, playback simply goes on from the start; otherwise control falls through
                // to updatePlayState.
                this.firstPlayer.seekTo(0l);
                this.secondPlayer.seekTo(0l);
                this.dragView.resetPosition();
                if (this.firstPlayer.isPlaying()) {
                    return;
                }
                if (this.secondPlayer.isPlaying()) {
                    return;
                }
                break;
            case R.id.shortest_btn:
                if (this.shortestBtn.isSelected()) {
                    return;
                }
                this.shortestBtn.setSelected(true);
                this.longestBtn.setSelected(false);
                // Shortest mode narrows the range to (max, min), and limitPosition is applied
                // after this narrower setRange; this is the only place it is called.
                this.longestAudioView.setRange(this.maxDuration, this.minDuration);
                this.dragView.setRange(this.maxDuration, this.minDuration);
                this.shortestSelected = true;
                this.dragView.limitPosition();
                return;
            default:
                return;
        }
        updatePlayState();
    }


    public void updatePlayState() {
        // The icon is chosen from the state before the play calls below: while either player runs
        // it shows the same icon that pause and stop set elsewhere.
        if (this.firstPlayer.isPlaying() || this.secondPlayer.isPlaying()) {
            this.playBtn.setImageResource(R.drawable.vector_icon_mixplay);
        } else {
            this.playBtn.setImageResource(R.drawable.vector_icon_mixpause);
        }
        // Once the second player has completed, only the first one is toggled
        if (this.secondPlayer.isCompleted() && !this.firstPlayer.isCompleted()) {
            this.firstPlayer.play(this, this.longerPath, true);
            return;
        }
        // Reached when the second player has not completed, or both have, so both players get the
        // same call.
        this.firstPlayer.play(this, this.longerPath, true);
        this.secondPlayer.play(this, this.shorterPath, true);
    }

    @Override
    public void onPlayComplete() {
        // Runs when either player completes, but resets only when the clip that sets the output
        // length has finished. For example, with clips of 30 s and 10 s and shortest mode on, the
        // reset comes when secondPlayer completes at 10 s; in longest mode it waits for
        // firstPlayer at 30 s.
        if ((this.shortestSelected && this.secondPlayer.isCompleted()) || (!this.shortestSelected && this.firstPlayer.isCompleted())) {
            this.dragView.resetPosition();
            this.playBtn.setImageResource(R.drawable.vector_icon_mixplay);
        }
    }

    @Override
    public void onDragSeek(long position) {
        // Both players seek to the same position so the two clips stay aligned.
        this.firstPlayer.seekTo(position);
        this.secondPlayer.seekTo(position);
    }

    @Override
    public void onSave(String fileName, String filePath) {
        // Both offsets are 0. outputDuration follows the toggle, while shortDuration is always the
        // shorter duration. For example, with clips of 45000 and 15000, shortest mode gives output
        // 15000 and short 15000, and longest mode gives output 45000 and short 15000.
        this.mixerAttr = new MixerAttr();
        this.mixerAttr.firstOffset = 0l;
        this.mixerAttr.secondOffset = 0l;
        MixerAttr attr = this.mixerAttr;
        long duration = this.shortestSelected ? this.minDuration : this.maxDuration;
        attr.outputDuration = duration;
        attr = this.mixerAttr;
        duration = this.minDuration;
        attr.shortDuration = duration;
        this.mixerAttr.firstVolume = this.leftVolume;
        this.mixerAttr.secondVolume = this.rightVolume;
        Intent intent = new Intent(this, AudioFileMergerActivity.class);
        intent.putExtra("merger_file_path", filePath);
        intent.putExtra("merger_file_name", fileName);
        intent.putExtra("AUDIO", 1);
        intent.putExtra("audio_mixer_attr", this.mixerAttr);
        // The merger activity receives the entities in longer-then-shorter order, matching
        // firstVolume and secondVolume.
        intent.putExtra("audio_merger", (Serializable) this.mixEntities);
        startActivity(intent);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Hiding pauses whichever player is running. The null checks allow a call before onCreate
        // has created the players.
        super.onVisibilityChanged(visible);
        if (!visible) {
            if (this.secondPlayer != null && this.secondPlayer.isPlaying()) {
                this.secondPlayer.pause();
            }
            if (this.firstPlayer != null && this.firstPlayer.isPlaying()) {
                this.firstPlayer.pause();
            }
        }
    }

    @Override
    public void onProgress(int i) {
        // Progress from either player goes straight to the drag view.
        this.dragView.setProgress(i);
    }

    @Override
    public void onPlayStopped() {
        // A stop reported by one player stops both.
        this.firstPlayer.stop();
        this.secondPlayer.stop();
        this.playBtn.setImageResource(R.drawable.vector_icon_mixplay);
    }


    @Override
    public void onBackPressed() {
        // mixBack stops both players, sets the result and ends the activity before the base back
        // handling runs.
        mixBack();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_mixer_layout);
        ActivityHelper.getInstance().attach(this);
        Intent intent = getIntent();
        this.mixAudioentityFirst = intent.getParcelableExtra("mixeraudioentity1");
        this.mixAudioentitySecond = intent.getParcelableExtra("mixeraudioentity2");
        findViewById(R.id.mixer_submit).setOnClickListener(this);
        findViewById(R.id.audiomix_back).setOnClickListener(this);
        this.shortestBtn = (TextView) findViewById(R.id.shortest_btn);
        this.shortestBtn.setOnClickListener(this);
        this.longestBtn = (TextView) findViewById(R.id.longest_btn);
        this.longestBtn.setOnClickListener(this);
        findViewById(R.id.reset_btn).setOnClickListener(this);
        this.playBtn = (ImageView) findViewById(R.id.play_btn);
        this.playBtn.setOnClickListener(this);
        this.topSeekLayout = (AudioMixerSeekBarLayout) findViewById(R.id.top_seekLayout);
        this.bottomSeekLayout = (AudioMixerSeekBarLayout) findViewById(R.id.bottom_seekLayout);
        this.longestAudioView = (AudioMixView) findViewById(R.id.longestAudioView);
        this.shortestAudioView = (AudioMixView) findViewById(R.id.shortestAudioView);
        this.topTextView = (AudioMixTopTextView) findViewById(R.id.audioMixText);
        this.dragView = (AudioMixDragView) findViewById(R.id.audioDragView);
        this.shortestBtn.setSelected(true);
        // The comparison is strict, so when both durations are equal the second entity becomes
        // longerEntity and the first becomes shorterEntity. For example, 20000 and 20000 give max
        // 20000 and min 20000, with longer set to the second clip.
        this.maxDuration = Math.max(this.mixAudioentityFirst.getDuration(), this.mixAudioentitySecond.getDuration());
        this.minDuration = Math.min(this.mixAudioentityFirst.getDuration(), this.mixAudioentitySecond.getDuration());
        this.longerEntity = this.mixAudioentityFirst.getDuration() > this.mixAudioentitySecond.getDuration() ? this.mixAudioentityFirst : this.mixAudioentitySecond;
        this.shorterEntity = this.longerEntity == this.mixAudioentityFirst ? this.mixAudioentitySecond : this.mixAudioentityFirst;
        this.longestAudioView.setAudio(this.maxDuration, this.minDuration, this.longerEntity);
        this.shortestAudioView.setAudio(this.maxDuration, this.minDuration, this.shorterEntity);
        this.longerPath = this.longerEntity.getPath();
        this.shorterPath = this.shorterEntity.getPath();
        // The order here fixes which clip is first and second in the saved mix.
        this.mixEntities.add(this.longerEntity);
        this.mixEntities.add(this.shorterEntity);
        this.topTextView.setRange(this.maxDuration, this.minDuration);
        this.dragView.setRange(this.maxDuration, this.minDuration);
        this.topSeekLayout.setOnSeekListener(new TopSeekListener(this));
        this.bottomSeekLayout.setOnSeekListener(new BottomSeekListener(this));
        this.firstPlayer = new MixPlayer();
        this.secondPlayer = new MixPlayer();
        // The initial play calls pass false, while updatePlayState passes true, and listeners are
        // attached only afterwards.
        this.firstPlayer.play(this, this.longerPath, false);
        this.secondPlayer.play(this, this.shorterPath, false);
        this.dragView.setCallback(this);
        this.firstPlayer.setListener(this);
        this.secondPlayer.setListener(this);
        // Runs the launch hook only on a first creation, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            LaunchHelper.onActivityCreated(this, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses both players and resets the icon, so the next tap on play
        // starts them again.
        this.playBtn.setImageResource(R.drawable.vector_icon_mixplay);
        this.firstPlayer.pause();
        this.secondPlayer.pause();
    }

    @Override
    public void onPlayReset() {
        this.firstPlayer.stop();
        this.secondPlayer.stop();
        this.dragView.resetPosition();
        this.playBtn.setImageResource(R.drawable.vector_icon_mixplay);
    }

    @Override
    protected void onLayoutReady() {
        // Stops both players and closes the activity.
        this.firstPlayer.stop();
        this.secondPlayer.stop();
        finish();
    }

    public void mixBack() {
        this.firstPlayer.stop();
        this.secondPlayer.stop();
        Intent intent = new Intent();
        // Sets result code 1001 when the "mixfrom" extra is 1, and 1003 otherwise, which includes
        // a missing extra (default 0).
        setResult(getIntent().getIntExtra("mixfrom", 0) == 1 ? 1001 : 1003, intent);
        AndroidUtil.end(this);
    }
}
