/*
 * Hosts an audio trimming screen: it loads one audio into a waveform view, lets the user pick a
 * start and end, previews the pick, and saves the result. WaveLoader drives the loading and feeds
 * a shared PlayerController, and the activity receives the progress, error and load callbacks and
 * turns controls and the loading bar on or off. Waveform and time-field edits are pushed into the
 * PlayerController, while copy, cut, paste, playback and saving in the clipboard mode go through
 * the ClipboardManager singleton. savedAudio stays as a baseline copy, and back navigation
 * compares the current audio with it to decide whether to ask before leaving. Volume, speed and
 * fade values live in fields that the dialogs write back and that saveAudio reads.
 */
package com.prisario.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.appwall.display.GiftActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.model.soundclip.AudioWaveView;
import com.prisario.ringtone.view.AudioEditModeView;
import com.prisario.ringtone.view.AudioEditTimeView;
import com.prisario.ringtone.view.MessageProgressBar;

import app.alertfactory.RingtoneHelper;
import app.ringtone.util.AppPreferences;
import app.ringtone.util.RingtoneUtils;
import app.dialog.TextDialog;
import app.dialog.TextDialogParams;
import app.dialog2.AudioPreviewFragment;
import app.dialog2.FadeSettingDialog;
import app.dialog2.SaveClipFragment;
import app.dialog2.TrimVolumeDialog;
import app.editor.AudioListener;
import app.editor.ClipboardManager;
import app.editor.EventBus;
import app.editor.PlaybackListener;
import app.editor.PlayerController;
import app.editor.ProgressListener;
import app.editor.RingtoneMaker;
import app.editor.WaveLoader;
import app.event.AudioSaveEvent;
import app.fragment.TrimTipsFragment;
import app.gift.AppWallManager;
import menu.AudioMenuListener;
import menu.AudioMenuPopup;
import app.audio.AudioPlayInfo;
import app.editor.AudioPlayer;
import player.AudioPlayerListener;
import app.popup.AudioEditModeListener;
import app.popup.AudioTrimCallback;
import app.popup.BubblePopup;
import data.AudioRepository2;
import runnable.DelayedRunnable;
import app.util.MainThreadExecutor;
import app.util.ToastUtil;
import app.util.ViewStateUtils;
import app.util.WindowUtils2;

import tool.music.ringtonemaker.R;

@SuppressLint("NonConstantResourceId")
public class AudioTrimActivity extends BaseActivity
        implements View.OnClickListener,
        AudioMenuListener,
        AudioPlayerListener,
        AudioEditModeListener,
        AudioTrimCallback,
        AudioListener,
        ProgressListener,
        PlaybackListener {

    /**
     * Compared with fromSource in onAudioMenuAction; an intent without a "from" extra leaves
     * fromSource at -1, which does not match this value.
     */
    public static final int FROM_NONE = 0;
    /**
     * Created in initViews around the editor; it loads audio into the player and reports progress,
     * errors and completion back to this activity.
     */
    WaveLoader clipController;
    private AudioWaveView waveView;
    private AudioEditModeView editModeView;
    private AudioEditTimeView editTimeView;
    private Audio audio;
    /**
     * Baseline copy of the audio, taken in initData and replaced only when a different audio id
     * loads; onBackPressed uses it to detect unsaved edits.
     */
    private Audio savedAudio;
    private PlayerController editor;
    private View titleLayout;
    private TextView titleView;
    private MessageProgressBar loadingBar;
    private ImageView zoomInView;
    private ImageView zoomOutView;
    private View zoomLayout;
    private TextView infoView;
    private View bottomControl;
    private ImageView playPauseView;
    /**
     * Set by saveAudio to the save time only when fades or a volume change were applied; a value
     * of 0 means no render time is passed to the preview.
     */
    private long renderStartTime;
    private int fromSource = -1;
    private int sourceIndex = -1;
    /**
     * Fade and volume/speed values are kept here so dialogs can reopen with them and saveAudio can
     * pass them on; 0 fade and 1.0 volume/speed mean unchanged.
     */
    private float fadeInTime = 0;
    private float fadeOutTime = 0;
    private float volume = 1.0f;
    private float speed = 1.0f;

    /**
     * Loading and transcoding paths call this with false so the user cannot edit a half-loaded
     * audio. Every group passes a null filter except the bottom bar, which passes an
     * AudioListViewFilter.
     */
    private void setControlsEnabled(boolean enabled) {
        waveView.setEnabled(enabled);
        ViewStateUtils.setEnabledRecursive(titleLayout, enabled, null);
        ViewStateUtils.setEnabledRecursive(zoomLayout, enabled, null);
        ViewStateUtils.setEnabledRecursive(editModeView, enabled, null);
        ViewStateUtils.setEnabledRecursive(editTimeView, enabled, null);
        ViewStateUtils.setEnabledRecursive(bottomControl, enabled, new AudioListViewFilter());
    }

    /**
     * When the auto-sized title has shrunk to its minimum size, line spacing is raised to 1.1 so
     * wrapped lines stay readable; otherwise the multiplier returns to 1.0.
     */
    public static void updateTitleSpacing(AudioTrimActivity activity) {
        float size = activity.titleView.getPaint().getTextSize();
        float compatSize = TextViewCompat.getAutoSizeMinTextSize(activity.titleView);
        activity.titleView.setLineSpacing(0, size == compatSize ? 1.1f : 1.0f);
    }

    /**
     * The "audio" extra set here is the one initData reads back.
     */
    public static void start(Context context, Audio audio) {
        Intent intent = new Intent(context, AudioTrimActivity.class);
        intent.putExtra("audio", audio);
        context.startActivity(intent);
    }

    @Override
    public void onAudioUpdated(Audio audio) {
    }

    @Override
    public void onWaveLoadStart() {
        setControlsEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setIndeterminate(true);
        loadingBar.setMessage(getString(R.string.wave_load_progress, 0) + "%");
    }

    @Override
    public void onWaveProgress(int progress) {
        loadingBar.setMessage(getString(R.string.wave_load_progress, progress) + "%");
    }

    @Override
    public void onWaveError() {
        // Controls come back only if the player already holds a playable audio, so a failed reload
        // still leaves an earlier audio editable.
        setControlsEnabled(editor.isReady());
        loadingBar.setVisibility(View.GONE);
        TextDialogParams textDialogParams = RingtoneHelper.createGiftConfig(this);
        textDialogParams.message = getString(R.string.load_wave_error);
        textDialogParams.positiveButtonText = getString(R.string.ok);
        TextDialog.showDialog(this, textDialogParams);
    }

    @Override
    public void onAudioLoaded(Audio audio, AudioPlayer audioPlayer) {
        // Reloading the same audio id, for example after a clipboard edit, keeps the old baseline,
        // so onBackPressed can still tell that the audio changed.
        if (audio.getId() != savedAudio.getId()) {
            savedAudio = audio.copy();
        }
        this.audio = audio;
        loadingBar.setVisibility(View.GONE);
        setControlsEnabled(true);
        titleView.setText(audio.getTitle());
        RingtoneUtils.setAutoSizeText(this, titleView);
        titleView.post(new DelayedRunnable(this, 1));

        // The time fields and waveform are reset to the new duration, and the selection is not set
        // to select-all, before the zoom buttons are refreshed.
        editTimeView.reset(audio.getDuration());
        waveView.setSource(audioPlayer, audio.getDuration());
        waveView.setSelectAll(false);
        updateZoomButtons();
        AudioPlayInfo playInfo = waveView.getPlayInfo();
        // Builds a comma-separated line of format, sample rate, bitrate and duration; for a 12500
        // ms audio the last part reads "12.5 seconds" because of float division.
        if (playInfo != null) {
            String info = "";
            info += playInfo.getFormat() + ",";
            info += playInfo.getSampleRate() + "Hz,";
            info += playInfo.getBitrate() + "kbps,";
            info += (float) audio.getDuration() / 1000 + " seconds";
            infoView.setText(info);
        } else {
            infoView.setText("");
        }

        // Syncs the play button and the wave cursor with the player state after the load.
        onPlayingChanged(editor.isPlaying());

        // Short clips get extra zoom: 8000 ms gives three zoom-ins, 12000 ms gives two, and 20000
        // ms keeps the default scale.
        if (waveView.getDuration() < 15000) {
            waveView.zoomIn();
            waveView.zoomIn();
        }
        if (waveView.getDuration() < 10000) {
            waveView.zoomIn();
        }
        // The guide overlay on the waveform stays visible until the "key_clip_guide" preference is
        // set to false.
        boolean guideVisible = AppPreferences.getInstance2().getBoolean("key_clip_guide", true);
        waveView.setGuideVisible(guideVisible);
    }

    /**
     * @param guide 是否弹出被提示框
     */
    public void showFirstGuide(boolean guide) {
        // An explicit request always shows the tips. Otherwise they show only on the first visit,
        // and the flag is cleared before the fragment is added so they appear once.
        if (guide || AppPreferences.getInstance2().getBoolean("first_from_edit_audio", true)) {
            AppPreferences.getInstance2().putBoolean("first_from_edit_audio", false);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Only a user-requested guide slides in; the automatic first-time guide appears with
            // no animation.
            if (guide) {
                transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
            } else {
                transaction.setCustomAnimations(0, 0);
            }
            // The fragment is added over the whole content area and put on the back stack, so
            // onBackPressed pops it before doing anything else.
            transaction.add(android.R.id.content, new TrimTipsFragment(), TrimTipsFragment.class.getSimpleName());
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Dispatches the result of a menu action: menuId 1 and 2 load the returned audio, 3 finishes a
     * save, 4 opens a preview. Any other id only hides the loading bar.
     */
    @Override
    public void onAudioMenuAction(Audio audio, int menuId) {
        loadingBar.setVisibility(View.GONE);

        if (menuId == 1) {
            // The returned audio is tagged with the current audio's id before it is loaded in
            // place of the current audio.
            audio.setSourceId(this.audio.getId());
            clipController.load(audio, false);
            ToastUtil.show(this, R.string.clipboard_cutting);
        } else if (menuId == 2) {
            audio.setSourceId(this.audio.getId());
            // This branch also empties the clipboard and switches the edit mode to 1 after
            // loading.
            ClipboardManager.getInstance().clear();
            clipController.load(audio, false);
            editModeView.setMode(1);
        } else if (menuId == 3) {
            // Passes the audio to AudioRepository2.delete and flushes the event bus before
            // choosing where to go next.
            AudioRepository2.getInstance().delete(audio);
            EventBus.getDefault().flush();
            // With fromSource equal to FROM_NONE, the screen posts an AudioSaveEvent with
            // sourceIndex and closes instead of opening the preview.
            if (fromSource == FROM_NONE) {
                ToastUtil.show(this, R.string.save_success);
                EventBus.getDefault().post(new AudioSaveEvent(audio, sourceIndex));
                finish();
                return;
            }
            // A positive renderStartTime means saveAudio applied effects, so the elapsed
            // milliseconds go to the preview as "renderTime".
            if (renderStartTime > 0) {
                long renderTime = System.currentTimeMillis() - renderStartTime;
                Intent intent = new Intent(this, AudioPreviewActivity.class);
                intent.putExtra("audio", audio);
                intent.putExtra("renderTime", renderTime);
                startActivity(intent);
            } else
                AudioPreviewActivity.start(this, audio);
            ToastUtil.show(this, R.string.save_success);
        } else if (menuId == 4) {
            // The audio is stored as the clipboard preview audio and also passed to the fragment
            // through its arguments.
            ClipboardManager.getInstance().setPreviewAudio(audio);
            AudioPreviewFragment previewFragment = new AudioPreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("audio", audio);
            previewFragment.setArguments(bundle);
            previewFragment.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_more:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    new AudioMenuPopup(this, this).show(v);
                }
                break;
            case R.id.menu_save:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    // In clipboard mode, saving needs clipboard content.
                    if (editModeView.getMode() == 3
                            && !ClipboardManager.getInstance().hasContent()) {
                        ToastUtil.show(this, R.string.clipboard_null);
                        return;
                    }
                    // the result must keep at least one second of audio
                    if (editModeView.getMode() == 2) {
                        ClipboardManager.getInstance();
                        int startTime = waveView.getStartTime();
                        int endTime = waveView.getEndTime();
                        int duration = waveView.getDuration();
                        if (duration - (endTime - startTime) < 1000) {
                            ToastUtil.show(this, R.string.song_clip_error_tip);
                            return;
                        }
                    } else {
                        // Other modes check the selection itself: a selection from 2000 to 2800 ms
                        // is 800 ms long and is refused.
                        ClipboardManager.getInstance();
                        int startTime = waveView.getStartTime();
                        int endTime = waveView.getEndTime();
                        if (endTime - startTime < 1000) {
                            ToastUtil.show(this, R.string.song_clip_error_tip);
                            return;
                        }
                    }
                    Audio clipAudio = this.audio;
                    boolean hasEffects;
                    // Because && binds tighter than ||, a non-null file path turns this flag on in
                    // any mode, and mode 1 turns it on only when a fade is set.
                    if (editModeView.getMode() == 1
                            && (fadeInTime > 0 || fadeOutTime > 0)
                            || (audio.getFilePath() != null)) {
                        hasEffects = true;
                    } else {
                        hasEffects = false;
                    }
                    SaveClipFragment saveFragment = new SaveClipFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("audio", clipAudio);
                    bundle.putBoolean("enableFade", hasEffects);
                    saveFragment.setArguments(bundle);
                    saveFragment.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.audio_editor_zoom_in:
                waveView.zoomIn();
                break;
            case R.id.audio_editor_zoom_out:
                waveView.zoomOut();
                break;
            case R.id.audio_editor_play_pause:
                // In clipboard mode, playback goes through ClipboardManager with the baseline
                // sample rate instead of toggling the editor.
                if (editModeView.getMode() == 3) {
                    ClipboardManager.getInstance()
                            .play(
                                    this,
                                    waveView.getPlayInfo(),
                                    audio.getDuration(),
                                    waveView.getStartTime(),
                                    waveView.getEndTime(),
                                    savedAudio.getSampleRate());
                } else editor.togglePlay();
                break;
            case R.id.audio_editor_seek_forward:
                // Seeking needs active playback; while paused, a toast is shown instead.
                if (editor.isPlaying()) {
                    editor.seekForward();
                } else ToastUtil.show(this, R.string.audio_editor_no_playing);
                break;
            case R.id.audio_editor_seek_backward:
                if (editor.isPlaying()) {
                    editor.seekBackward();
                } else ToastUtil.show(this, R.string.audio_editor_no_playing);
                break;
            case R.id.audio_editor_start:
                if (editor.isPlaying()) {
                    // A play position before the current end becomes the new start. Otherwise
                    // moveStart is called with that position. The seek is committed either way.
                    if (editor.getCurrentPosition() < waveView.getEndTime()) {
                        waveView.setStartSelection(editor.getCurrentPosition(), true);
                    } else waveView.moveStart(editor.getCurrentPosition());
                    editor.commitSeek();
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            case R.id.audio_editor_end:
                if (editor.isPlaying()) {
                    // The end is set only when the play position lies after the start; otherwise
                    // an error toast is shown and the selection is kept.
                    if (editor.getCurrentPosition() > waveView.getStartTime()) {
                        waveView.setEndSelection(editor.getCurrentPosition(), true);
                    } else ToastUtil.show(this, R.string.audio_editor_end_error);
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            case R.id.audio_editor_audio_list:
                // Playback pauses before the picker opens, even when allowClick blocks opening it.
                editor.pause();
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    int id = audio.getId();
                    Intent intent = new Intent(this, AudioSelectForTrimActivity.class);
                    intent.putExtra("audioId", id);
                    // The request code 12345 is matched in onActivityResult to load the picked
                    // audio.
                    startActivityForResult(intent, 12345);
                }
                break;
            case R.id.audio_editor_volume:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    float volume = this.volume;
                    float speed = this.speed;
                    TrimVolumeDialog volumeDialog = new TrimVolumeDialog();
                    Bundle bundle = new Bundle();
                    bundle.putFloat("volume", volume);
                    bundle.putFloat("speed", speed);
                    volumeDialog.setArguments(bundle);
                    volumeDialog.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.audio_editor_fade:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    // Fade settings are offered only in mode 1; other modes show a failure toast.
                    if (editModeView.getMode() != 1) {
                        ToastUtil.show(this, R.string.fade_failure);
                        return;
                    }
                    FadeSettingDialog.newInstance(fadeInTime, fadeOutTime, volume)
                            .show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.audio_edit_gift:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    AppWallManager.getInstance();
                    GiftActivity.e0(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        // The button's selected state and the wave cursor both follow the player, and the cursor
        // is moved to the current play position.
        playPauseView.setSelected(isPlaying);
        waveView.setPlaying(isPlaying);
        waveView.setPlayPosition(editor.getCurrentPosition());
    }

    @Override
    public void onPositionChanged(int position, int duration) {
    }

    @Override
    public void onPlayError(int errorCode) {
        ToastUtil.show(this, R.string.play_unknown_error);
    }

    /**
     * Mode 2 makes the waveform untouchable. Mode 3 pauses the player and, when the clipboard is
     * empty, points a bubble at the more-menu button.
     */
    public void onPlayModeChanged(int playMode) {
        waveView.setTouchable(playMode != 2);
        editor.setMode(playMode);
        editTimeView.setDisplayMode(playMode);
        if (playMode == 3) {
            editor.pause();
            if (!ClipboardManager.getInstance().hasContent()) {
                View menu = titleLayout.findViewById(R.id.menu_more);
                if (menu != null) new BubblePopup(this).show(menu);
            }
        }
    }

    /**
     * The position is ignored in clipboard mode, which plays the clipboard result instead.
     * Otherwise the player seeks and starts only if not already playing.
     */
    public void playFromPosition(int position) {
        if (editModeView.getMode() == 3) {
            ClipboardManager.getInstance()
                    .play(
                            this,
                            waveView.getPlayInfo(),
                            audio.getDuration(),
                            waveView.getStartTime(),
                            waveView.getEndTime(),
                            savedAudio.getSampleRate());
        } else {
            editor.seekTo(position);
            if (!editor.isPlaying()) {
                editor.play();
            }
        }
    }

    /**
     * Events not caused by the user are ignored. The editor gets the start read back from the
     * waveform, which may differ from the time passed in.
     */
    public void onWaveStartMoved(int time, boolean byUser) {
        if (byUser) {
            waveView.setStartSelection(time, false);
            editor.setSelectionStart(waveView.getStartTime());
        }
    }

    public void onWaveEndMoved(int time, boolean byUser) {
        if (byUser) {
            waveView.setEndSelection(time, false);
            editor.setSelectionEnd(waveView.getEndTime());
        }
    }

    /**
     * Here the time is passed straight to the editor, and the field is updated without firing
     * another change.
     */
    public void onTimeStartMoved(int time, boolean byUser) {
        if (byUser) {
            editTimeView.setStartTimeSilently(time);
            editor.setSelectionStart(time);
        }
    }

    public void onTimeEndMoved(int time, boolean byUser) {
        // Any end change, user-made or not, drops the clipboard preview audio before the byUser
        // check.
        ClipboardManager.getInstance().setPreviewAudio(null);
        if (byUser) {
            editTimeView.setEndTimeSilently(time);
            editor.setSelectionEnd(time);
        }
    }

    public void setTimeDisplay(boolean startTime) {
        if (startTime) {
            editTimeView.showStartTimeSelected();
        } else editTimeView.showEndTimeSelected();
    }

    /**
     * Resetting the position also moves the wave cursor to the player's new position; the time
     * field selection is cleared in both cases.
     */
    public void resetSelection(boolean resetPosition) {
        if (resetPosition) {
            editor.reset();
            waveView.setPlayPosition(editor.getCurrentPosition());
        }
        editTimeView.clearSelection();
    }

    public void saveAudio(int mode, String name) {
        // A "?" in the name becomes "_"; a null or empty name is passed on unchanged.
        if (!TextUtils.isEmpty(name)) name = name.replace("?", "_");
        ClipboardManager.getInstance()
                .save(
                        this,
                        fadeInTime,
                        fadeOutTime,
                        volume,
                        speed,
                        mode,
                        waveView.getPlayInfo(),
                        audio.getDuration(),
                        waveView.getStartTime(),
                        waveView.getEndTime(),
                        editModeView.getMode(),
                        name,
                        audio.getFilePath() != null);
        // The timestamp is taken only in mode 1 with a fade or a non-1.0 volume; onAudioMenuAction
        // later uses it to measure render time.
        renderStartTime =
                editModeView.getMode() == 1
                        && (fadeInTime > 0 || fadeOutTime > 0 || volume != 1.0f)
                        ? System.currentTimeMillis()
                        : 0;
    }

    /**
     * Actions are keyed by string resource ids.
     */
    public void onClipboardAction(int action) {
        switch (action) {
            case R.string.audio_editor_tips:
                showFirstGuide(true);
                break;
            case R.string.audio_editor_copy:
                ClipboardManager.getInstance()
                        .copy(
                                this,
                                waveView.getPlayInfo(),
                                audio.getDuration(),
                                waveView.getStartTime(),
                                waveView.getEndTime());
                break;
            case R.string.audio_editor_cut:
                ClipboardManager.getInstance()
                        .cut(
                                this,
                                waveView.getPlayInfo(),
                                audio.getDuration(),
                                waveView.getStartTime(),
                                waveView.getEndTime(),
                                savedAudio.getSampleRate());
                break;
            case R.string.audio_editor_paste:
                // Paste inserts at the selection end, so the selection start is not passed.
                ClipboardManager.getInstance()
                        .paste(
                                this,
                                waveView.getPlayInfo(),
                                audio.getDuration(),
                                waveView.getEndTime(),
                                savedAudio.getSampleRate());
                break;
            case R.string.audio_editor_reset:
                // Reset selects the whole waveform and resets the player.
                waveView.setSelectAll(true);
                editor.reset();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_trim;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The "audio" extra is read first, and an ACTION_VIEW intent that yields an audio replaces
        // it, so opening a file from another app wins.
        Intent intent = getIntent();
        if (intent != null) {
            audio = intent.getParcelableExtra("audio");
            fromSource = intent.getIntExtra("from", -1);
            sourceIndex = intent.getIntExtra("index", -1);
        }

        if (intent != null
                && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Audio ringtoneUri = RingtoneUtils.getAudioFromIntent(this, intent);
            if (ringtoneUri != null) {
                audio = ringtoneUri;
            }
        }
        // Without any audio, this returns true without calling super or setting savedAudio.
        if (audio == null) {
            return true;
        }
        // The baseline is copied before any editing can change the audio.
        savedAudio = audio.copy();
        return super.initData(savedInstanceState);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // status bar height
        WindowUtils2.adjustHeightToStatusBar(rootView.findViewById(R.id.status_bar_space));
        // toolbar
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new AudioTrimBackClickListener(this));
        toolbar.findViewById(R.id.menu_save).setOnClickListener(this);
        toolbar.findViewById(R.id.menu_more).setOnClickListener(this);
        titleView = toolbar.findViewById(R.id.title);
        titleView.setText(audio.getTitle());
        RingtoneUtils.setAutoSizeText(this, titleView);
        titleLayout = toolbar.findViewById(R.id.title_layout);
        zoomLayout = findViewById(R.id.zoom_layout);
        zoomInView = findViewById(R.id.audio_editor_zoom_in);
        zoomOutView = findViewById(R.id.audio_editor_zoom_out);
        zoomInView.setOnClickListener(this);
        zoomOutView.setOnClickListener(this);
        waveView = findViewById(R.id.waveform);
        waveView.setListener(this);
        infoView = findViewById(R.id.audio_editor_info);
        loadingBar = findViewById(R.id.loading);
        bottomControl = rootView.findViewById(R.id.audio_edit_bottom_control);
        playPauseView = rootView.findViewById(R.id.audio_editor_play_pause);
        playPauseView.setOnClickListener(this);
        rootView.findViewById(R.id.audio_editor_fade).setOnClickListener(this);
        rootView.findViewById(R.id.audio_editor_start).setOnClickListener(this);
        rootView.findViewById(R.id.audio_editor_seek_backward).setOnClickListener(this);
        rootView.findViewById(R.id.audio_editor_seek_forward).setOnClickListener(this);
        rootView.findViewById(R.id.audio_editor_end).setOnClickListener(this);
        rootView.findViewById(R.id.audio_editor_audio_list).setOnClickListener(this);
        rootView.findViewById(R.id.audio_editor_volume).setOnClickListener(this);
        rootView.findViewById(R.id.audio_edit_gift).setOnClickListener(this);
        editModeView = rootView.findViewById(R.id.audio_edit_mode);
        editTimeView = rootView.findViewById(R.id.audio_edit_time);
        editModeView.setListener(this);
        editTimeView.setListener(this);
        editTimeView.showSelector(rootView);
        // Controls stay disabled until a load callback enables them.
        setControlsEnabled(false);

        // The player must exist before the WaveLoader, which is built around it; listeners are
        // registered before load is called.
        editor = new PlayerController();
        editor.addListener(this);
        clipController = new WaveLoader(editor);
        clipController.addListener(this);
        clipController.load(audio, true);

        // A fresh screen starts with an empty clipboard, and the player and waveform get the edit
        // view's current mode.
        ClipboardManager.getInstance().clear();
        onPlayModeChanged(editModeView.getMode());
        onPlayingChanged(editor.isPlaying());
        // The automatic tips show only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            showFirstGuide(false);
        }
        // This listener is removed in onDestroy.
        RingtoneMaker.getInstance().addListener(this);
    }

    @Override
    public void onWaveLoadComplete() {
        // Once loading ends, editing returns only if the player reports it is ready.
        setControlsEnabled(editor.isReady());
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onTranscodeStart() {
        setControlsEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setIndeterminate(true);
        loadingBar.setMessage(getString(R.string.transcode_progress_2, 0) + "%");
    }

    @Override
    public void onTranscodeProgress(int progress) {
        loadingBar.setMessage(getString(R.string.transcode_progress_2, progress) + "%");
    }

    @Override
    public void onTranscodeError() {
        setControlsEnabled(editor.isReady());
        loadingBar.setVisibility(View.GONE);
        ToastUtil.show(this, R.string.transcode_unknown_error);
    }

    @Override
    public void onWaveRendered() {
        // Switches the bar to determinate so later progress shows as a percentage.
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setIndeterminate(false);
    }

    @Override
    public void onInvalidFile() {
        setControlsEnabled(editor.isReady());
        loadingBar.setVisibility(View.GONE);
        ToastUtil.show(this, R.string.invalid_file);
    }

    @Override
    public void onClipFailed() {
        // Unlike the other failures, a clip failure hides the bar without changing which controls
        // are enabled.
        loadingBar.setVisibility(View.GONE);
        ToastUtil.show(this, R.string.clip_failed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AudioTrimRunnable is posted 230 ms later for every result, whatever the request code.
        MainThreadExecutor.getInstance()
                .postDelayed(new AudioTrimRunnable(this), 230L);
        if (requestCode == 12345) {
            // -1 is Activity.RESULT_OK; a cancelled picker or a result with no audio keeps the
            // current audio loaded.
            if (resultCode == -1 && data != null) {
                Audio selectedAudio = data.getParcelableExtra("audio");
                if (selectedAudio != null) {
                    clipController.load(selectedAudio, true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack, such as the tips, are popped first.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            // Back during a load cancels it, and the screen leaves only when the audio still
            // equals the baseline.
            if (clipController != null && clipController.isLoading()) {
                clipController.cancel();
                if (savedAudio != null && savedAudio.equals(audio)) {
                    super.onBackPressed();
                }
                return;
            }
            // Edits to the audio or clipboard content trigger a confirmation dialog before
            // leaving; && binds tighter, so clipboard content alone is enough.
            if (savedAudio != null && !savedAudio.equals(audio)
                    || ClipboardManager.getInstance().hasContent()) {
                TextDialogParams textDialogParams = RingtoneHelper.createGiftConfig(this);
                textDialogParams.title = getString(R.string.quit_tip);
                textDialogParams.positiveButtonText = getString(R.string.quit_scan);
                textDialogParams.negativeButtonText = getString(R.string.cancel);
                textDialogParams.positiveListener =
                        new ConfirmDialogClickListener(this, textDialogParams, 1);
                TextDialog.showDialog(this, textDialogParams);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These fields are set only in initViews, hence the null checks; the clipboard and
        // RingtoneMaker temp files are cleared either way.
        if (waveView != null) {
            waveView.release();
        }
        ClipboardManager.getInstance().clear();
        RingtoneMaker.getInstance().deleteTempFiles();
        RingtoneMaker.getInstance().removeListener(this);
        if (editor != null) {
            editor.removeListener(this);
            editor.release();
        }
        if (clipController != null) {
            clipController.removeListener(this);
            clipController.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground.
        if (editor != null) {
            editor.pause();
        }
    }

    // ==================== 音量 / 淡入淡出 ====================

    /**
     * 设置总体音量 & 语速 (volume 默认 1.0f, speed 默认 1.0f)
     */
    public void setVolumeSpeed(float volume, float speed) {
        this.volume = volume;
        this.speed = speed;
        // The values are stored for the save and the dialogs, and are also sent to the player so
        // the preview sounds the same.
        editor.setVolume(volume);
        editor.setSpeed(speed);
    }

    /**
     * 设置淡入淡出时间 (fadeInTime 默认 0.0f, fadeOutTime 默认 0.0f)
     */
    public void setFadeRange(float fadeIn, float fadeOut) {
        this.fadeInTime = fadeIn;
        this.fadeOutTime = fadeOut;
        // The stored fades are what saveAudio and the fade dialog read back.
        editor.setFadeRange(fadeIn, fadeOut);
    }

    // ==================== 播放状态 ====================

    public int getPlayPosition() {
        return editor.getCurrentPosition();
    }

    @Override
    public void resumePlayback() {
        editor.resume();
    }

    // ==================== 波形缩放 ====================

    public void updateZoomButtons() {
        // Each zoom button is enabled only while the waveform can zoom further in that direction.
        zoomInView.setEnabled(waveView.canZoomIn());
        zoomOutView.setEnabled(waveView.canZoomOut());
    }
}
