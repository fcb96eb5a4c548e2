/*
 * Shows one just-saved audio entry, passed as the "music" extra, so the user can preview it and
 * apply it as call ringtone, notification, alarm or contact ringtone, or share it. onCreate
 * prepares a single MediaPlayer synchronously. When the player reports a different positive
 * duration, it corrects the stored one in AudioDatabase, and it sets up the seek bar in
 * milliseconds. progressHandler and progressUpdater drive the progress display: playback posts the
 * updater, while pause and destroy remove it. The entry's type flags choose the first icon and
 * label, and each set action replaces them.
 */
package com.prisario.ringtonemaker.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.core.base.AppHelper;
import com.core.ringtone.manager.AudioDataManager;
import com.core.ringtone.util.ActivityStyleManager;
import com.core.ringtone.util.AudioDatabase;
import com.core.ringtone.util.CommonUtil;
import com.core.ringtone.util.RingtoneUtil;
import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.entity.AudioEntity;
import com.lb.library.AndroidUtil;
import com.lb.library.LogUtil;
import com.lb.library.TimeUtil;
import com.lb.library.ViewUtil;

import java.io.IOException;

import tool.music.ringtonemaker.R;

public class RingtoneSaveLaterActivity extends BaseActivity implements View.OnClickListener {

    private TextView infoView;
    private ImageView typeIcon;
    /**
     * Created in onCreate and released in onDestroy, or earlier if preparing the file fails.
     */
    MediaPlayer mediaPlayer;
    LottieAnimationView hookAnimation;
    /**
     * 音乐信息
     */
    private AudioEntity audioEntity;
    /**
     * 进度条
     */
    SeekBar progressBar;
    /**
     * 播放/暂停按钮
     */
    ImageView playButton;
    /**
     * 时长
     */
    TextView timeView;
    /**
     * 音乐时长
     */
    int duration = 0;

    /**
     * First gets message 1 from onCreate after 500 ms; its pending messages and the updater are
     * removed in onDestroy before the player is released.
     */
    @SuppressLint("HandlerLeak")
    Handler progressHandler = new SaveLaterHandler(this);

    /**
     * Posted one second after playback starts and removed by pausePlayback.
     */
    Runnable progressUpdater = new SaveLaterProgressRunnable(this);

    /**
     * Every action needs an entry, so a null entry only shows the invalid-ringtone toast.
     */
    @Override
    public void onClick(View v) {
        if (this.audioEntity == null) {
            Toast.makeText(this, getResources().getString(R.string.invalid_ringtone), 0).show();
            return;
        }
        switch (v.getId()) {
            case R.id.ivPLay2:
                String message;
                if (this.audioEntity == null) {
                    message = getResources().getString(R.string.invalid_ringtone);
                } else {
                    try {
                        // Toggles playback: a playing player is paused; otherwise checkState runs,
                        // playback starts, the icon changes to pause and progress updates begin
                        // after one second. Any exception from the player shows the media-error
                        // toast.
                        if (this.mediaPlayer.isPlaying()) {
                            pausePlayback();
                            return;
                        }
                        AppHelper.checkState(this);
                        this.mediaPlayer.start();
                        this.playButton.setImageResource(R.drawable.vector_ringtone_setting_pause);
                        this.progressHandler.postDelayed(this.progressUpdater, 1000);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = getResources().getString(R.string.media_exception);
                    }
                }
                Toast.makeText(this, message, 0).show();
                return;
            case R.id.ivRingTypeAlarm:
                try {
                    // Type codes passed to setAsRingtone are 0 for call, 1 for notification and 2
                    // for alarm, the same numbers onCreate uses for the flags. The icon and label
                    // change only if both calls succeed.
                    RingtoneUtil.setAsRingtone(this, this.audioEntity.getId(), 2);
                    RingtoneUtil.updateRingtoneInfo((Context) this, this.audioEntity.getId());
                    this.typeIcon.setImageResource(R.drawable.vector_alarm);
                    this.infoView.setText(TimeUtil.formatDuration(this.audioEntity.getDuration()) + " | " + getString(R.string.ring_type_2));
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    ViewUtil.showToast(this, 0, getResources().getString(R.string.set_error));
                    return;
                }
            case R.id.ivRingTypeCall:
                try {
                    RingtoneUtil.setAsRingtone(this, this.audioEntity.getId(), 0);
                    RingtoneUtil.updateRingtoneInfo(this, this.audioEntity.getId());
                    this.typeIcon.setImageResource(R.drawable.vector_ringtone);
                    this.infoView.setText(TimeUtil.formatDuration(this.audioEntity.getDuration()) + " | " + getString(R.string.ring_type_0));
                    return;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    ViewUtil.showToast(this, 0, getResources().getString(R.string.set_error));
                    return;
                }
            case R.id.ivRingTypeContact:
                // Hands the entry and a save flag to the contact picker, under request code 17.
                Intent intent = new Intent(this, ContactsActivity.class);
                intent.putExtra("KEY_AUDIO_DATA", this.audioEntity);
                intent.putExtra("SAVE_AUDIO_DATA", true);
                startActivityForResult(intent, 17);
                return;
            case R.id.ivRingTypeNotification:
                try {
                    RingtoneUtil.setAsRingtone(this, this.audioEntity.getId(), 1);
                    RingtoneUtil.updateNotificationInfo(this, this.audioEntity.getId());
                    this.typeIcon.setImageResource(R.drawable.vector_notification);
                    this.infoView.setText(TimeUtil.formatDuration(this.audioEntity.getDuration()) + " | " + getString(R.string.ring_type_1));
                    return;
                } catch (Exception e22) {
                    e22.printStackTrace();
                    ViewUtil.showToast(this, 0, getResources().getString(R.string.set_error));
                    return;
                }
            case R.id.ivRingTypeShare:
                // Shares the file by its path.
                CommonUtil.shareAudio(this, this.audioEntity.getPath());
                return;
            default:
                return;
        }
    }

    /**
     * Also stops progress updates so the seek bar freezes; it does nothing when there is no entry.
     */
    private void pausePlayback() {
        if (this.audioEntity != null) {
            this.mediaPlayer.pause();
            this.playButton.setImageResource(R.drawable.vector_ringtone_setting_play);
            this.progressHandler.removeCallbacks(this.progressUpdater);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the pair 1004 request and 1004 result changes the display, showing the entry as a
        // call ringtone.
        if (requestCode == 1004 && resultCode == 1004) {
            this.typeIcon.setImageResource(R.drawable.vector_ringtone);
            this.infoView.setText(TimeUtil.formatDuration(this.audioEntity.getDuration()) + " | " + getString(R.string.ring_type_0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_save_later);
        AppHelper.checkState(this);
        // May be null; the entry is checked before each use.
        this.audioEntity = (AudioEntity) getIntent().getParcelableExtra("music");
        ActivityStyleManager.getInstance().applyStyle(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_save);
        toolbar.setNavigationOnClickListener(new SaveLaterNavigationListener(this));
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_ringtone_setting);
        toolbar.setOnMenuItemClickListener(new SaveLaterMenuListener(this));
        this.progressBar = (SeekBar) findViewById(R.id.skProgress);
        this.playButton = (ImageView) findViewById(R.id.ivPLay);
        this.timeView = (TextView) findViewById(R.id.tvTime);
        this.hookAnimation = (LottieAnimationView) findViewById(R.id.hookView);
        this.typeIcon = (ImageView) findViewById(R.id.music_type);
        this.infoView = (TextView) findViewById(R.id.tvMusicInfo);
        findViewById(R.id.ivPLay2).setOnClickListener(this);
        findViewById(R.id.ivRingTypeCall).setOnClickListener(this);
        findViewById(R.id.ivRingTypeAlarm).setOnClickListener(this);
        findViewById(R.id.ivRingTypeNotification).setOnClickListener(this);
        findViewById(R.id.ivRingTypeContact).setOnClickListener(this);
        findViewById(R.id.ivRingTypeShare).setOnClickListener(this);
        this.mediaPlayer = new MediaPlayer();
        // Sends the first handler message half a second after creation, before any playback.
        this.progressHandler.sendEmptyMessageDelayed(1, 500);
        if (this.audioEntity != null) {
            int type;
            // Priority is ringtone, then notification, then alarm, otherwise plain music. Example:
            // notification and alarm flags both 1, ringtone 0, gives type 1 and the notification
            // icon.
            if (this.audioEntity.getRingtoneFlag() > 0) {
                type = 0;
            } else if (this.audioEntity.getNotificationFlag() > 0) {
                type = 1;
            } else if (this.audioEntity.getAlarmFlag() > 0) {
                type = 2;
            } else {
                type = 3;
            }
            switch (type) {
                case 0:
                    this.typeIcon.setImageResource(R.drawable.vector_ringtone);
                    // type is reused here to hold the label's string resource id.
                    type = R.string.ring_type_0;
                    break;
                case 1:
                    this.typeIcon.setImageResource(R.drawable.vector_notification);
                    type = R.string.ring_type_1;
                    break;
                case 2:
                    this.typeIcon.setImageResource(R.drawable.vector_alarm);
                    type = R.string.ring_type_2;
                    break;
                default:
                    this.typeIcon.setImageResource(R.drawable.vector_music_icon);
                    type = R.string.ring_type_3;
                    break;
            }
            String str = getString(type);
            ((TextView) findViewById(R.id.tvMusicName)).setText(this.audioEntity.getTitle());
            this.infoView.setText(TimeUtil.formatDuration(this.audioEntity.getDuration()) + " | " + str);
            try {
                this.mediaPlayer.setDataSource(this.audioEntity.getPath());
                this.mediaPlayer.prepare();
                this.duration = this.mediaPlayer.getDuration();
                // The stored duration is corrected only when the player's value is positive and
                // different. Example: stored 30000, player 30500 leads to an update to 30500; a
                // player value of 0 leaves it as it was.
                if (!(this.audioEntity.getDuration() == this.duration || this.duration <= 0)) {
                    AudioDatabase.getInstance().updateDuration(this.audioEntity.getId(), this.duration);
                }
                this.timeView.setText("00:00/" + TimeUtil.formatDuration(this.duration));
                this.infoView.setText(TimeUtil.formatDuration(this.duration) + " | " + str);
                this.progressBar.setProgress(0);
                // The seek bar's units are milliseconds of the track.
                this.progressBar.setMax(this.duration);
                findViewById(R.id.ivPLay2).setEnabled(true);
            } catch (Exception e) {
                String message;
                LogUtil.enabled = true;
                LogUtil.log("RSSSSS", e);
                e.printStackTrace();
                this.mediaPlayer.release();
                this.timeView.setText("00:00/00:00");
                this.progressBar.setProgress(0);
                this.progressBar.setMax(0);
                findViewById(R.id.ivPLay2).setEnabled(false);
                // An IOException on an existing entry is handled as an unreadable file: the entry
                // is removed from AudioDataManager, the screen ends and the toast names the title.
                // Any other exception only shows the media error, with play disabled.
                if (this.audioEntity == null || !(e instanceof IOException)) {
                    message = getResources().getString(R.string.media_exception);
                } else {
                    AudioDataManager.getInstance().removeAudio(this.audioEntity);
                    AndroidUtil.end(this);
                    message = getResources().getString(R.string.unknown_error, new Object[]{this.audioEntity.getTitle()});
                }
                Toast.makeText(this, message, 0).show();
            }
        } else {
            ((TextView) findViewById(R.id.tvMusicName)).setText(R.string.unknown);
            // Placeholder info when no entry was passed.
            this.infoView.setText("00:00|0 MB");
        }
        // Widens the touch area of the seek bar to its parent layout.
        CommonUtil.expandSeekBarTouch(findViewById(R.id.sb_parent_layout), this.progressBar);
        this.progressBar.setOnSeekBarChangeListener(new SaveLaterSeekBarListener(this));
        this.mediaPlayer.setOnCompletionListener(new SaveLaterCompletionListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending updates are removed before the release so that none runs against a released
        // player.
        this.progressHandler.removeCallbacks(this.progressUpdater);
        this.progressHandler.removeMessages(1);
        this.mediaPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // isPlaying can throw when the player is in a bad state; that is caught and shown as a
            // media error.
            if (this.audioEntity != null && this.mediaPlayer.isPlaying()) {
                pausePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.media_exception), Toast.LENGTH_SHORT).show();
        }
    }

}
