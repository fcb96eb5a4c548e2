/*
 * Shows one saved audio item, plays it with an AudioPlayer, and offers actions on it: set it as a
 * call, alarm or notification tone, assign it to a contact, share it, and for types 4 and 5 rename
 * it or open it elsewhere, with trimming added for type 5. parseIntent reads the audio and an
 * optional render time from the launching intent. initView then wires the views, loads the audio
 * into the player and calls loadData. The player reports back through the AudioListener methods,
 * which draw the title, info line, play state and progress. prepareData stores the audio in
 * AudioRepository2, and refreshData redraws the page from the audio field; whenever the player's
 * seek offset differs from the stored duration, the offset wins and is written back to the
 * repository.
 */
package com.prisario.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import java.io.File;

import data.AudioRepository2;
import app.dialog2.RenameDialog;
import app.ringtone.util.RingtoneUtils;
import app.ringtone.util.SeekBarTouchBinder;
import app.ringtone.RingtoneSetter;
import app.editor.AudioListener;
import app.editor.AudioPlayer;
import tool.music.ringtonemaker.R;
import app.util.MediaUtils;
import app.util.TimeUtils;
import app.util.ToastUtil;
import app.util.WindowUtils2;

public class AudioPreviewActivity extends BaseActivity implements AudioListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    View titleLayout;
    TextView titleText;
    Audio audio;
    private AudioPlayer player;
    private ImageView imageView;

    private TextView infoText;
    private LottieAnimationView hookView;
    private SeekBar progressBar;
    private ImageView playPauseView;
    private TextView timeText;
    /**
     * Time taken to render the audio, read from the "renderTime" extra; it stays 0 when the extra
     * is absent, as with start(), and then no timing toast is shown.
     */
    private long renderTime;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_audio_preview;
    }

    @Override
    protected final boolean parseIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            audio = intent.getParcelableExtra("audio");
            renderTime = intent.getLongExtra("renderTime", 0);
        }
        if (null == audio) {
            return true;
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected final void initView(View view, Bundle savedInstanceState) {
        // Keeps the screen on while this window is visible, so the display does not time out
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WindowUtils2.adjustHeightToStatusBar(view.findViewById(R.id.status_bar_space));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_save);
        toolbar.setNavigationOnClickListener(new BackClickListener(this, 1));
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_ringtone_save_later);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuClickListener(this, 0));

        titleLayout = findViewById(R.id.title_layout);
        imageView = (ImageView) findViewById(R.id.image);
        titleText = (TextView) findViewById(R.id.title);
        infoText = (TextView) findViewById(R.id.info);
        hookView = findViewById(R.id.hookView);
        progressBar = (SeekBar) findViewById(R.id.progress);
        // SeekBarTouchBinder gets both the parent layout and the bar; this activity is the bar's
        // change listener, so drags reach onProgressChanged.
        SeekBarTouchBinder.bindSeekBarTouch(findViewById(R.id.sb_parent_layout), progressBar);
        progressBar.setOnSeekBarChangeListener(this);
        playPauseView = (ImageView) findViewById(R.id.play_pause);
        timeText = (TextView) findViewById(R.id.time);
        playPauseView.setOnClickListener(this);

        findViewById(R.id.set_call).setOnClickListener(this);
        findViewById(R.id.set_alarm).setOnClickListener(this);
        findViewById(R.id.set_notification).setOnClickListener(this);
        findViewById(R.id.set_contact).setOnClickListener(this);
        findViewById(R.id.set_share).setOnClickListener(this);

        // Types 4 and 5 show and wire the rename and open-with buttons; only type 5 also shows and
        // wires the trim entry. Other types leave these layouts as the layout file sets them.
        if (audio.getType() == 4) {
            showEditOptions();
        } else if (audio.getType() == 5) {
            showEditOptions();
            findViewById(R.id.trim_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.trim_layout).setOnClickListener(this);
        }

        // The player is created after every view is bound because its callbacks write into them,
        // and the listener is added before load so that callbacks caused by loading can reach this
        // activity.
        player = new AudioPlayer();
        player.addListener(this);
        player.load(audio);
        // Stores the output row, as the other screens load their data when they are built.
        loadData();
        // A positive render time is formatted by TimeUtils.formatDuration and appended to the
        // spend_time text in a short toast; 0 or a negative value shows nothing.
        if (renderTime > 0) {
            ToastUtil.showText(AudioPreviewActivity.this,
                    Toast.LENGTH_SHORT, getString(R.string.spend_time) + " " + TimeUtils.formatDuration(renderTime));
        }
    }


    /**
     * The file size comes from the field's path, while the icon, title and duration come from the
     * parameter; a blank path or a missing file gives a size of 0. The seek offset replaces the
     * duration if they differ, is stored, and becomes the progress bar's maximum, so progress
     * values and the bar range agree.
     */
    @Override
    public final void updateAudio(Audio audio) {
        imageView.setImageResource(androidx.constraintlayout.widget.ActivityHelpers.audioIcon(audio));
        titleText.setText(audio.getDisplayName());

        File file;
        long length = 0;
        if (!MediaUtils.isBlank(this.audio.getPath()) && (file = new File(this.audio.getPath())).exists()) {
            length = file.length();
        }
        if (audio.getDuration() != player.getSeekOffset()) {
            audio.setDuration(player.getSeekOffset());
            AudioRepository2.getInstance().updateDuration(audio, audio.getDuration());
        }
        infoText.setText(TimeUtils.formatDuration(audio.getDuration()) + " | " + RingtoneUtils.formatFileSize(AudioPreviewActivity.this, length));
        hookView.playAnimation();
        progressBar.setMax(audio.getDuration());
        setPlaying(player.isPlaying());
        // The seek offset is shown as the total time, matching the maximum set on the bar just
        // above.
        updateProgress(player.getSeekOffset(), player.getCurrentPosition());

        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new PreviewWidthLayoutListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause:
                player.togglePlayback();
                break;
            case R.id.rename_image:
                RenameDialog.create(audio).show(getSupportFragmentManager(), null);
                break;
            case R.id.open_with_image:
                RingtoneUtils.openAudio(this, audio);
                break;
            case R.id.trim_layout:
                AudioTrimActivity.start(this, audio);
                break;
            case R.id.set_call:
                // The call, alarm and notification buttons pass the audio id to RingtoneSetter and
                // differ only in the type code (8, 2 or 4).
                RingtoneSetter.setRingtone(audio.getId(), 8, this, true);
                break;
            case R.id.set_alarm:
                RingtoneSetter.setRingtone(audio.getId(), 2, this, true);
                break;
            case R.id.set_notification:
                RingtoneSetter.setRingtone(audio.getId(), 4, this, true);
                break;
            case R.id.set_contact:
                ContactsActivity.start(this, audio);
                break;
            case R.id.set_share:
                RingtoneUtils.shareAudio(this, audio);
                break;
        }
    }

    /**
     * The new value is the renamed file's path; its title and file name follow from it, then
     * loadData refreshes the page and stores them. A null audio is ignored.
     */
    public final void rename(String name) {
        if (null != audio) {
            audio.setPath(name);
            audio.setTitle(app.util.FileUtils.getFileName(name, false));
            audio.setDisplayName(app.util.FileUtils.getFileName(name, true));
            loadData();
        }
    }

    /**
     * Only the audio extra is put, so renderTime reads as 0 and no timing toast appears when the
     * screen is opened this way.
     */
    public static void start(Context context, Audio audio) {
        Intent intent = new Intent(context, AudioPreviewActivity.class);
        intent.putExtra("audio", audio);
        context.startActivity(intent);
    }

    private void showEditOptions() {
        findViewById(R.id.rename_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.open_with_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.rename_image).setOnClickListener(this);
        findViewById(R.id.open_with_image).setOnClickListener(this);
    }

    /**
     * Running loadData again once the player is ready lets refreshData reconcile the stored
     * duration with the player's seek offset.
     */
    @Override
    public final void onReady() {

        loadData();
    }

    @Override
    public final void setPlaying(boolean playing) {
        playPauseView.setSelected(playing);
    }

    @Override
    public final void updateProgress(int duration, int position) {

        progressBar.setProgress(position);
        timeText.setText(TimeUtils.formatDuration(position) + "/" + TimeUtils.formatDuration(duration));
    }

    @Override
    public final void onPlayCompleted() {
    }

    /**
     * On a playback error the header falls back to a generic icon, the platform's unknown-name
     * text and a zero info line; the stored audio is not changed here.
     */
    @Override
    public final void onPlayError(int e) {
        ToastUtil.showResource(AudioPreviewActivity.this, R.string.play_fail);
        imageView.setImageResource(R.drawable.vector_music_icon);
        titleText.setText(android.R.string.unknownName);
        infoText.setText("00:00 | 0B");
    }

    /**
     * Saves the current audio to AudioRepository2 and returns that same object; refreshData
     * ignores both arguments and reads the field.
     */
    @Override
    protected final Object prepareData(Object object) {
        AudioRepository2.getInstance().save(audio);

        return audio;
    }

    @Override
    protected final void refreshData(Object prepare, Object data) {
        imageView.setImageResource(androidx.constraintlayout.widget.ActivityHelpers.audioIcon(audio));
        File file;
        long length = 0;
        if (!MediaUtils.isBlank(this.audio.getPath()) && (file = new File(this.audio.getPath())).exists()) {
            length = file.length();
        }
        // The null check lets refreshData redraw without a player; in that case the duration keeps
        // its stored value.
        if (null != player) {

            if (audio.getDuration() != player.getSeekOffset()) {
                audio.setDuration(player.getSeekOffset());
                AudioRepository2.getInstance().updateDuration(audio, audio.getDuration());
            }
        }

        titleText.setText(audio.getDisplayName());
        infoText.setText(TimeUtils.formatDuration(audio.getDuration())
                + " | " + RingtoneUtils.formatFileSize(this, length));

    }

    /**
     * Request 1004 with RESULT_OK resets the icon and recomputes the info line from the current
     * path and stored duration; any other request or result leaves the page as it is.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1004:
                if (resultCode == RESULT_OK) {
                    imageView.setImageResource(R.drawable.vector_ringtone);
                    File file;
                    long length = 0;
                    if (!MediaUtils.isBlank(audio.getPath()) && (file = new File(audio.getPath())).exists()) {
                        length = file.length();
                    }
                    infoText.setText(TimeUtils.formatDuration(audio.getDuration())
                            + " | " + RingtoneUtils.formatFileSize(this, length));
                }
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Removing the listener before release keeps the player from calling back into this destroyed
     * activity's views.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (this.player != null) {
            this.player.removeListener(this);
            this.player.release();
        }
    }

    /**
     * setProgress in updateProgress also fires this callback, with fromUser false; only real drags
     * seek, so playback updates never send the player back to its own position.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            player.seekTo(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Pausing on stop halts playback once the screen is no longer visible.
     */
    @Override
    protected final void onStop() {
        super.onStop();
        if (this.player != null) {
            this.player.pause();
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
