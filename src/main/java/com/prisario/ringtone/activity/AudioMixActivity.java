/*
 * Lets the user mix exactly two audio files, preview the mix and send it off to be rendered. The
 * audio list from the launching intent must hold two items, or initData returns before the normal
 * setup. initView starts an AudioMixEngine on the EventBus audio list, and its transcode callbacks
 * drive the loading bar. onAudioListLoaded then gives the two audios to the AudioMixPlayer, whose
 * callbacks set the shortest/longest pair, the play state and the drag view position. The public
 * setters store the per-track volume, fade and master volume that the save click later packs, with
 * the sources, into an intent for AudioRenderActivity.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.alertfactory.RingtoneHelper;
import app.dialog2.FadeSettingDialog;
import app.dialog2.SetVolumeDialog;
import app.dialog2.ShortVolumeDialog;
import app.editor.AudioMixEngine;
import app.editor.AudioMixListener;
import app.editor.AudioMixPlayer;
import app.editor.EventBus;
import editor.MixEngineListener;
import app.ringtone.util.KeyboardVisibilityDetector;
import app.popup.MixStateListener;
import app.ui.ThemedDialogFragment;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ToastUtil;
import app.util.WindowUtils2;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.view.AudioMixDragView;
import com.prisario.ringtone.view.MessageProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

public class AudioMixActivity extends BaseActivity implements AudioMixListener, View.OnClickListener, MixStateListener, MixEngineListener {

    private TextView shortAudioTitle;
    private TextView longAudioTitle;
    EditText titleView;
    private ImageView playPauseView;
    private TextView shortestView;
    private TextView longestView;
    private AudioMixDragView audioDragView;
    private Audio longAudio;
    private Audio shortAudio;
    private AudioMixPlayer mixPlayer;
    private AudioMixEngine mixEngine;
    /**
     * Filled from the intent's "audioList" extra in initData, then cleared and refilled in place
     * by onAudioListLoaded.
     */
    private ArrayList audioList;
    private MessageProgressBar loadingBar;
    /**
     * Track volumes are stored as 0..1 factors; setVolume turns a dialog percent into one, e.g. 75
     * becomes 0.75.
     */
    private float longVolume = 1.0f;
    private float shortVolume = 1.0f;
    private float fadeIn = 0;
    private float fadeOut = 0;
    /**
     * Master mix volume. Below 1 it scales both track play volumes in setVolume, and it is passed
     * to the render intent as "volume".
     */
    private float volume = 1.0f;

    @Override
    protected void initView(View parent, Bundle savedInstanceState) {
        WindowUtils2.adjustHeightToStatusBar(parent.findViewById(R.id.status_bar_space));
        Toolbar toolbar = parent.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_mixer);
        toolbar.setNavigationOnClickListener(new BackPressClickListener(this, 0));
        toolbar.inflateMenu(R.menu.menu_activity_audio_mix);
        toolbar.getMenu().findItem(R.id.menu_save).getActionView().setOnClickListener(this);

        audioDragView = parent.findViewById(R.id.audioDragView);
        audioDragView.setListener(this);
        longAudioTitle = parent.findViewById(R.id.long_audio_title);
        shortAudioTitle = parent.findViewById(R.id.short_audio_title);
        titleView = parent.findViewById(R.id.title_view);
        findViewById(R.id.volume_view_long).setOnClickListener(this);
        findViewById(R.id.volume_view_short).setOnClickListener(this);
        loadingBar = findViewById(R.id.loading);
        shortestView = parent.findViewById(R.id.shortest);
        longestView = parent.findViewById(R.id.longest);
        shortestView.setOnClickListener(this);
        longestView.setOnClickListener(this);
        playPauseView = parent.findViewById(R.id.play_pause);
        playPauseView.setOnClickListener(this);
        parent.findViewById(R.id.reset).setOnClickListener(this);

        mixPlayer = new AudioMixPlayer();
        mixPlayer.addListener(this);
        // Reads the player's starting mode so that exactly one of the shortest/longest toggles
        // begins selected.
        boolean isShortestMode = mixPlayer.isShortestMode();
        shortestView.setSelected(isShortestMode);
        longestView.setSelected(!isShortestMode);
        mixEngine = new AudioMixEngine();
        mixEngine.addListener(this);
        // The engine is started with the EventBus list, not the intent's list. Its onTranscode*
        // callbacks and onAudioListLoaded arrive later on this activity.
        mixEngine.start(EventBus.getInstance().getAudioList());
        RingtoneHelper.setInputFilter(titleView, 120);
        titleView.setOnTouchListener(new SelectAllOnTouchListener(this));

        //设置新保存的文件名称
        List outputSourceList = EventBus.getInstance().getAudioList();
        // The default name is built from the first audio only, and only when the EventBus list is
        // non-empty.
        if (outputSourceList != null && outputSourceList.size() != 0) {
            Audio audio = (Audio) outputSourceList.get(0);
            String audioDir = android.support.v4.media.session.AppHelpers.mixerFolder();
            String baseTitle = "Audio Mixer_" + audio.getName();
            String fullPath = androidx.concurrent.futures.a_2.a(audioDir, baseTitle, ".mp3");
            int i = 1;
            String title = baseTitle;
            // Counts up until no file exists. For example, if "Audio Mixer_Song" is taken, "Audio
            // Mixer_Song_1" is tried, then "_2", and so on. The title field gets the name without
            // ".mp3".
            while (new File(fullPath).exists()) {
                title = baseTitle + "_" + i;
                fullPath = androidx.concurrent.futures.a_2.a(audioDir, title, ".mp3");
                i++;
            }
            titleView.setText(title);
        }
        parent.findViewById(R.id.audio_editor_fade).setOnClickListener(this);
        parent.findViewById(R.id.audio_editor_volume).setOnClickListener(this);

        View topContainer = findViewById(R.id.top_container);
        // Screen height in dp is pixels divided by density. For example, 1280 px at density 2.0
        // gives 640 dp, which takes the compact branch below.
        float heightDp = AppUtils.getDisplayMetrics(this).heightPixels / getResources().getDisplayMetrics().density;
        // Under 650 dp the top container, both track rows and the drag view's rectangle all get
        // the same 60 dp height, so they stay lined up.
        if (heightDp < 650) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
            layoutParams.height = androidx.core.view.f0_2.d(this, 60.0F);
            topContainer.setLayoutParams(layoutParams);
            View longContent = findViewById(R.id.long_content);
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) longContent.getLayoutParams();
            layoutParams1.height = androidx.core.view.f0_2.d(this, 60.0F);
            layoutParams1.topMargin = 0;
            longContent.setLayoutParams(layoutParams1);
            View shortContent = findViewById(R.id.short_content);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) shortContent.getLayoutParams();
            layoutParams2.height = androidx.core.view.f0_2.d(this, 60.0F);
            shortContent.setLayoutParams(layoutParams2);
            audioDragView.setRectHeight(androidx.core.view.f0_2.d(this, 60.0F));
            audioDragView.requestLayout();
        }
        View adBannerContainer = findViewById(R.id.main_adv_banner_layout);
        View bottomControl = findViewById(R.id.bottom_control);
        // When the keyboard shows or hides, the ad banner, bottom controls and top container are
        // handed to one listener together.
        new KeyboardVisibilityDetector(parent).addListener(new KeyboardHeightListener(this, adBannerContainer, bottomControl, topContainer));
    }

    @Override
    public void onBackPressed() {
        // Playback is paused and any engine work is cancelled once the default back handling has
        // run.
        super.onBackPressed();
        if (mixPlayer != null) {
            mixPlayer.pause();
        }

        if (mixEngine != null) {
            mixEngine.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_mix;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before release and cancel, so no callback reaches this destroyed
        // activity.
        if (mixPlayer != null) {
            mixPlayer.removeListener(this);
            mixPlayer.release();
        }
        if (mixEngine != null) {
            mixEngine.removeListener(this);
            mixEngine.cancel();
        }
    }

    @Override
    protected void onPause() {
        // Preview playback stops whenever the activity leaves the foreground. Only onDestroy
        // releases the player.
        super.onPause();
        if (mixPlayer != null) {
            mixPlayer.pause();
        }
    }

    @Override
    protected boolean initData(Bundle _savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            audioList = intent.getParcelableArrayListExtra("audioList");
        }
        // Anything other than exactly two audios returns true before the base setup runs.
        if (audioList == null || audioList.size() != 2) {
            return true;
        }
        return super.initData(_savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        // Any restore through this persistable-state overload closes the activity instead of
        // rebuilding the mix.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_save:
                // Saving needs the player to report ready. The name is then checked for emptiness
                // and for a clash in the mixer folder.
                if (com.airbnb.lottie.CommonHelpers.allowClick() && mixPlayer.isReady()) {
                    String name = RingtoneHelper.getTextOrNull(titleView, false);
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.show(this, R.string.filename_null);
                        break;
                    } else if (FileUtils.exists2(android.support.v4.media.session.AppHelpers.mixerFolder() + name.replace("?", "_") + ".mp3")) {
                        ToastUtil.show(this, R.string.edit_input_name_repeat);
                        break;
                    } else {
                        if (!TextUtils.isEmpty(name)) {
                            name = name.replace("?", "_");
                        }
                    }
                    // Both fields stay null until onAudiosLoaded, so a save before loading
                    // finishes does nothing.
                    if (longAudio == null || shortAudio == null) {
                        return;
                    }
                    ArrayList audioSourceList = new ArrayList();
                    // Shortest mode gives both sources shortAudio's duration; only the first gets
                    // it as an explicit end. In both branches shortAudio's source is added first.
                    if (mixPlayer.isShortestMode()) {
                        int duration = shortAudio.getDuration();
                        AudioSource shortAudioSource = new AudioSource(shortAudio.getPath(), 0, duration, shortVolume);
                        shortAudioSource.duration = duration;
                        audioSourceList.add(shortAudioSource);

                        AudioSource longAudioSource = new AudioSource(longAudio.getPath(), 0, -1, longVolume);
                        longAudioSource.duration = duration;
                        audioSourceList.add(longAudioSource);
                    } else {
                        AudioSource shortAudioSource = new AudioSource(shortAudio.getPath(), shortVolume);
                        shortAudioSource.duration = shortAudio.getDuration();
                        audioSourceList.add(shortAudioSource);

                        AudioSource longAudioSource = new AudioSource(longAudio.getPath(), longVolume);
                        longAudioSource.duration = longAudio.getDuration();
                        audioSourceList.add(longAudioSource);
                    }
                    float fadeIn = this.fadeIn;
                    float fadeOut = this.fadeOut;
                    float volume = this.volume;

                    Intent intent = new Intent(this, AudioRenderActivity.class);
                    // Type 2 plus the source list, file name, fade times and master volume are
                    // everything the render screen receives.
                    intent.putExtra("type", 2);
                    intent.putExtra("audioSourceList", audioSourceList);
                    intent.putExtra("fileName", name);
                    intent.putExtra("fadeIn", fadeIn);
                    intent.putExtra("fadeOut", fadeOut);
                    intent.putExtra("volume", volume);
                    startActivity(intent);
                }
                break;
            case R.id.shortest:
                // The drag view and the player are switched together so that the visible limit and
                // the playback length agree.
                audioDragView.setLimitToProgress(true);
                mixPlayer.setShortestMode(true);
                shortestView.setSelected(true);
                longestView.setSelected(false);
                break;
            case R.id.longest:
                audioDragView.setLimitToProgress(false);
                mixPlayer.setShortestMode(false);
                shortestView.setSelected(false);
                longestView.setSelected(true);
                break;
            case R.id.play_pause:
                mixPlayer.togglePlay();
                break;
            case R.id.reset:
                // Seeking back to 0 also brings the drag view back to 0 through onPositionChanged
                // or onPlayingChanged.
                mixPlayer.seekTo(0);
                break;
            case R.id.volume_view_long:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    ThemedDialogFragment dialog = new ShortVolumeDialog();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShort", false);
                    // The stored 0..1 factor is shown as a whole percent; for example, 0.8 becomes
                    // 80. Fractions are truncated by the int cast.
                    int volume = (int) (100 * longVolume);
                    bundle.putInt("volume", volume);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.volume_view_short: {
                ThemedDialogFragment dialog = new ShortVolumeDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShort", true);
                int volume = (int) (100 * shortVolume);
                bundle.putInt("volume", volume);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), null);
            }
            break;
            case R.id.audio_editor_fade:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    // The dialog opens with the current fade times and master volume.
                    ThemedDialogFragment dialogFragment = FadeSettingDialog.newInstance(fadeIn, fadeOut, volume);
                    dialogFragment.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.audio_editor_volume:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    ThemedDialogFragment dialogFragment = new SetVolumeDialog();
                    Bundle bundle = new Bundle();
                    bundle.putFloat("volume", volume);
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getSupportFragmentManager(), null);
                }
                break;
        }
    }


    @Override
    public void onTranscodeStart(Audio audio) {
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setLoading(true);
        // The percent sign is appended outside the formatted string, so progress 42 reads as the
        // message followed by "42%".
        loadingBar.setMessage(getString(R.string.transcode_progress, audio.getTitle(), 0) + "%");
    }

    @Override
    public void onTranscodeProgress(Audio audio, int p) {
        loadingBar.setMessage(getString(R.string.transcode_progress, audio.getTitle(), p) + "%");
    }

    @Override
    public void onTranscodeFailed(Audio audio) {
        // The bar is hidden before the toast either way. A null audio gets the generic message
        // instead of a titled one.
        loadingBar.setVisibility(View.GONE);
        if (audio != null) {
            ToastUtil.showText(this, 0, getString(R.string.transcode_failed, audio.getTitle()));
        } else {
            ToastUtil.show(this, R.string.transcode_unknown_error);
        }
    }

    @Override
    public void onTranscodeFinished() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Besides toggling the button state, the drag view is snapped to 0 when the player sits at
     * position 0, but never while the user is dragging.
     */
    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playPauseView.setSelected(isPlaying);
        if (mixPlayer.getCurrentPosition() == 0) {
            if (!audioDragView.isDragging()) {
                audioDragView.setPosition(0);
            }
        }
    }

    @Override
    public void onPositionChanged(int duration, int position) {
        // Skipped during a drag so that playback updates do not fight the user's finger.
        if (!audioDragView.isDragging()) {
            audioDragView.setPosition(position);
        }
    }

    @Override
    public void onMixStopped() {

    }

    @Override
    public void onAudioListLoaded(List audioList) {
        loadingBar.setVisibility(View.GONE);
        // The engine's list replaces the contents in place. Its first two items go to the player
        // in list order, and which one is shorter arrives separately through onAudiosLoaded.
        this.audioList.clear();
        this.audioList.addAll(audioList);
        mixPlayer.setAudios((Audio) this.audioList.get(0), (Audio) this.audioList.get(1));
    }

    @Override
    public void onAudiosLoaded(Audio shortest, Audio longest) {
        this.shortAudio = shortest;
        this.longAudio = longest;
        longAudioTitle.setText(longest.getTitle());
        shortAudioTitle.setText(shortest.getTitle());
        // The range is set as longest, then shortest. The current play state and position are
        // replayed so the new range starts in sync with the player.
        audioDragView.setRange(longest.getDuration(), shortest.getDuration());
        onPlayingChanged(mixPlayer.isPlaying());
        onPositionChanged(mixPlayer.getDuration(), mixPlayer.getCurrentPosition());
    }

    @Override
    public void onError(int error) {
        ToastUtil.showText(this, 0, getString(R.string.unknown_error, ""));
    }

    public void seekTo(int progress) {
        mixPlayer.seekTo(progress);
    }


    public void setVolume(int progress, boolean isShort) {
        // The percent becomes a factor. If the master volume is below 1, the play volume is track
        // × master; for example, 60 with master 0.5 plays at 0.3. A master of 1 or more leaves the
        // track value as is.
        float volume = progress / 100.0f;
        if (isShort) {
            shortVolume = volume;
            mixPlayer.setShortVolume(volume);
            mixPlayer.setShortPlayVolume(this.volume < 1 ? volume * this.volume : volume);
        } else {
            longVolume = volume;
            mixPlayer.setLongVolume(volume);
            mixPlayer.setLongPlayVolume(this.volume < 1 ? volume * this.volume : volume);
        }
    }

    public void setFade(float f1, float f2) {
        // Stored so that the save action can send the same fade times that the preview uses.
        fadeIn = f1;
        fadeOut = f2;
        mixPlayer.setFade(f1, f2);
    }

    public void setMixVolume(float volume) {
        // Both current track volumes go along with the master value, so the player can recompute
        // each track's play level.
        this.volume = volume;
        mixPlayer.setMixVolume(volume, shortVolume, longVolume);
    }
}
