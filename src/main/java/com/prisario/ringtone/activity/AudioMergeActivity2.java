/*
 * Runs the screen that previews and merges the clips held in the EventBus audio list. initViews
 * wires the views and creates a MergePlayer for preview playback, then starts an AudioMixEngine on
 * the EventBus list. The engine reports transcoding progress, and onAudioListLoaded stores its
 * result back into EventBus and feeds it to loadAudioList. That method proposes an unused output
 * name and hands the clips to the seek bar and player. Fade, volume, play-mode and clip-volume
 * callbacks keep fields and the player in step, and the merge button packs these settings into an
 * intent for AudioRenderActivity. Lifecycle methods pause or stop PlayerManager and the preview
 * player, and onDestroy releases both helpers.
 */
package com.prisario.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;

import bus.PayloadListener;
import dialog.EditorDialogCallback;
import app.dialog2.FadeSettingDialog;
import dialog.PlayModeDialog;
import app.dialog2.SetVolumeDialog;
import app.editor.AudioMixEngine;
import app.editor.EventBus;
import editor.MergePlayer;
import editor.MergePlayerListener;
import app.editor.PlaybackListener2;
import app.editor.PlayerManager;
import widget.EmptyViewHelper;
import app.event.AudioChangedEvent;
import app.event.AudioSaveEvent;
import app.ringtone.util.AdManager;
import app.ringtone.util.KeyboardVisibilityDetector;
import app.alertfactory.RingtoneHelper;
import app.skin.AdsManager;
import touch.ItemTouchCallback;
import app.ui.AudioPlaybackListener;
import app.util.FileUtils;
import app.util.TimeUtils;
import app.util.ToastUtil;
import app.util.WindowUtils2;

import androidx.privacysandbox.ads.adservices.topics.e_2;

import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.view.MergeSeekBar;
import com.prisario.ringtone.view.MessageProgressBar;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;
import com.prisario.ringtone.view.recycle.WrapContentLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tool.music.ringtonemaker.R;

public class AudioMergeActivity2 extends BaseActivity implements View.OnClickListener, AudioPlaybackListener, PayloadListener, PlaybackListener2, EditorDialogCallback {
    /**
     * Static flag shared across instances. launch clears it, and the add button sets it just
     * before leaving through onBackPressed; isSkipReset exposes it to other code.
     */
    private static AtomicBoolean skipReset = new AtomicBoolean(false);
    private Toolbar toolbar;
    MusicRecyclerView recyclerView;
    private AudioMergeAdapter adapter;
    ItemTouchHelper itemTouchHelper;
    private EmptyViewHelper emptyView;
    private MessageProgressBar loadingBar;
    EditText titleEdit;
    TextView durationView;
    MergeSeekBar seekBar;
    ImageView playPauseButton;
    private TextView mergeButton;
    LinearLayout bottomLayout;

    private AudioMixEngine playlistHelper;
    MergePlayer audioEditor;
    /**
     * Kept as an ActivityCallback because loadAudioList casts it back to that type to reset
     * progress.
     */
    private MergePlayerListener editorListener = new ActivityCallback(this);
    /**
     * Fade lengths start at zero and master volume at 1.0. They change only through onFadeChanged
     * and onVolumeChanged, and they are passed to the dialogs and to the render intent.
     */
    private float fadeInTime = 0.0f;
    private float fadeOutTime = 0.0f;
    private float volume = 1.0f;
    TextView currentTimeView;

    /**
     * Opens nothing when EventBus holds zero clips, so the screen never starts with an empty list.
     * Otherwise it clears skipReset before starting.
     */
    public static void launch(Context context) {
        if (EventBus.getInstance().getAudioCount() == 0) {
            return;
        }
        skipReset.set(false);
        context.startActivity(new Intent(context, AudioMergeActivity2.class));
    }

    public static boolean isSkipReset() {
        return skipReset.get();
    }

    /**
     * Rebuilds the player, the segments and the suggested name from the adapter's own list rather
     * than the EventBus copy.
     */
    public final void reloadList() {
        loadAudioList(adapter.audioList);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_audio_merger;
    }

    @Override
    protected final void initViews(View view, Bundle savedInstanceState) {
        // Sizes the spacer view to the status bar height.
        WindowUtils2.adjustHeightToStatusBar(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_search_clear);
        toolbar.setTitle(R.string.main_title_name_library);
        toolbar.setNavigationOnClickListener(new BackClickListener(this, 0));
        loadingBar = findViewById(R.id.loading);
        titleEdit = findViewById(R.id.title);
        durationView = findViewById(R.id.duration);
        currentTimeView = findViewById(R.id.current_time);
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setSeekListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        mergeButton = findViewById(R.id.merge);
        mergeButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter = new AudioMergeAdapter(this);
        recyclerView.setAdapter(adapter);
        // Swipe is turned off on the touch callback, so this helper cannot act on a swipe gesture.
        ItemTouchCallback callback = new ItemTouchCallback();
        callback.setSwipeEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        emptyView = new EmptyViewHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyImage(R.drawable.ringtone_empty);
        emptyView.setEmptyText(getString(R.string.music_null));
        // The player and its listener must exist before the engine starts, because engine
        // callbacks reach loadAudioList, which uses audioEditor.
        audioEditor = new MergePlayer();
        audioEditor.setListener(editorListener);
        playlistHelper = new AudioMixEngine();
        playlistHelper.addListener(this);
        playlistHelper.start(EventBus.getInstance().getAudioList());
        // Seeds the adapter with the clip PlayerManager currently holds. It then runs the payload
        // logic once with the current count, which sets the title, the merge button and the empty
        // view, and finishes the screen if the adapter has no items.
        onAudioChanged2(PlayerManager.getInstance().getCurrentAudio());
        onPayload(new AudioChangedEvent(EventBus.getInstance().getAudioCount()));

        PlayerManager.getInstance().addListener(this);
        // The interstitial shows only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            AdManager.showFeaturesInterstitial(this);
        }
        // Applies the helper's input filter with a limit of 120 to the title field.
        RingtoneHelper.setInputFilter(titleEdit, 120);
        titleEdit.setOnTouchListener(new AudioMergeTouchListener(this));
        bottomLayout = view.findViewById(R.id.bottom_operation_layout);
        new KeyboardVisibilityDetector(view).addListener(new AudioMergeSlideListener(this));
        view.findViewById(R.id.audio_editor_fade).setOnClickListener(this);
        view.findViewById(R.id.audio_editor_volume).setOnClickListener(this);
        view.findViewById(R.id.audio_editor_play_mode).setOnClickListener(this);
    }

    /**
     * For a non-empty list, suggests a name made of the clip count, "FilesMerged_" and today's
     * date as yyyyMMdd. With three clips this is "3FilesMerged_" followed by the date. A null or
     * empty list leaves the title unchanged, but segments and player are still reset.
     */
    final void loadAudioList(List<Audio> list) {
        if (list != null && list.size() != 0) {
            // Pick a default output name that does not collide with an existing file
            String dir = android.support.v4.media.session.AppHelpers.mergerFolder();
            String baseName = list.size() + "FilesMerged_" + TimeUtils.format(new Date().getTime(), "yyyyMMdd");
            String path = dir + baseName + ".mp3";
            // If the base .mp3 exists, it tries base_1, then base_2, and so on until no file has
            // that path. Only the name without folder or extension goes into the title field.
            int count = 1;
            String fileName = baseName;
            while (new File(path).exists()) {
                fileName = baseName + "_" + count;
                path = dir + fileName + ".mp3";
                count++;
            }
            titleEdit.setText(fileName);
        }
        // Seek bar segments follow the list order by clip id. A null list gives no segments.
        List<Integer> audioIds = new ArrayList<>();
        if (list != null) {
            for (Audio audio : list) {
                audioIds.add(audio.getId());
            }
        }
        seekBar.setSegments(audioIds);
        // Hands the clips to the preview player, after which the next statement resets the
        // callback's progress to zero.
        audioEditor.setAudioList(list, true);
        ((ActivityCallback) editorListener).updateProgress(0);
    }

    /**
     * Fires when the engine has finished. The processed list replaces the EventBus list, so
     * merging and setClipVolume later read these entries.
     */
    @Override
    public final void onAudioListLoaded(List list) {
        loadingBar.setVisibility(View.GONE);
        EventBus.getInstance().setAudioList(list);
        loadAudioList(list);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK reloads. Other results leave the current list as it
        // is.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadAudioList(EventBus.getInstance().getAudioList());
        }
    }

    @Override
    public final void onTranscodeStart(Audio audio) {
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setLoading(true);
        // The string resource receives the title and a percent value, and "%" is appended outside
        // it. The message starts at 0 and onTranscodeProgress updates it.
        loadingBar.setMessage(getString(R.string.transcode_progress, audio.getTitle(), 0) + "%");
    }

    @Override
    public final void onTranscodeProgress(Audio audio, int progress) {
        loadingBar.setMessage(getString(R.string.transcode_progress, audio.getTitle(), progress) + "%");
    }

    @Override
    public final void onTranscodeFinished() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Hides the loader in both cases. With a null clip, the generic error message replaces the
     * named one.
     */
    @Override
    public final void onTranscodeFailed(Audio audio) {
        loadingBar.setVisibility(View.GONE);
        if (audio != null) {
            ToastUtil.showText(this, 0, getString(R.string.transcode_failed, audio.getTitle()));
        } else {
            ToastUtil.showMessage(this, R.string.transcode_unknown_error);
        }
    }

    @Override
    public final void onPayload(Object payload) {
        if (payload instanceof AudioChangedEvent) {
            int size = ((AudioChangedEvent) payload).count;
            toolbar.setTitle(getString(R.string.merger_select_file, String.valueOf(size)));
            mergeButton.setEnabled(size > 1);
            e_2 themeConfig = AdsManager.getInstance().getTheme();
            mergeButton.setTextColor(mergeButton.isEnabled() ? themeConfig.m() : themeConfig.p() ? 0x66000000 : 0x4dffffff);
            adapter.notifyDataSetChanged();
            // Emptiness is judged by the adapter's item count, not by the event's count. An empty
            // list closes the screen.
            if (adapter.getItemCount() == 0) {
                emptyView.show();
                finish();
            } else {
                emptyView.hide();
            }
        } else if (payload instanceof AudioSaveEvent) {
            // A save event swaps the edited clip into EventBus: the new clip is added first, then
            // the old one is removed, and the list is reloaded.
            AudioSaveEvent event = (AudioSaveEvent) payload;
            EventBus.getInstance().addAudio(event.newAudio);
            EventBus.getInstance().removeAudio(event.oldAudio);
            loadAudioList(EventBus.getInstance().getAudioList());
        }
    }

    /**
     * Forwards PlayerManager's current clip, loading state and playing state to the adapter's row
     * display.
     */
    @Override
    public final void onPlayingChanged(boolean isPlaying) {
        PlayerManager playerManager = PlayerManager.getInstance();
        adapter.updateAudioState(playerManager.getCurrentAudio(), playerManager.isLoading(), isPlaying);
    }

    @Override
    public final void onAudioChanged2(Audio audio) {
        adapter.setPlayingAudio(audio);
    }

    /**
     * Position updates from PlayerManager are ignored here.
     */
    @Override
    public final void onPositionChanged(int position, int duration) {
    }

    /**
     * Moves preview playback to where the user left the seek bar. The null check guards against
     * calls before initViews.
     */
    public final void onPlaybackSeek(SeekBar seekBar) {
        if (audioEditor != null) {
            audioEditor.seekTo(seekBar.getCurrentPosition());
        }
    }

    @Override
    public void onClick(View v) {
        // Every dialog and the merge action run only when CommonHelpers.allowClick() returns true.
        // The add and play/pause buttons skip that check.
        switch (v.getId()) {
            case R.id.add:
                // Marks the exit as coming from the add button before closing through the normal
                // back path.
                skipReset.set(true);
                onBackPressed();
                break;
            case R.id.audio_editor_play_mode:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    int playMode = audioEditor.getPlayMode();
                    float intervalTime = audioEditor.getIntervalTime();
                    Bundle bundle = new Bundle();
                    bundle.putInt("playMode", playMode);
                    bundle.putFloat("intervalTime", intervalTime);
                    PlayModeDialog dialog = new PlayModeDialog();
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.audio_editor_fade:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    float fadeInTime = this.fadeInTime;
                    float fadeOutTime = this.fadeOutTime;
                    float volume = this.volume;
                    FadeSettingDialog dialog = FadeSettingDialog.newInstance(fadeInTime, fadeOutTime, volume);
                    dialog.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.audio_editor_volume:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    float volume = this.volume;
                    SetVolumeDialog dialog = new SetVolumeDialog();
                    Bundle bundle = new Bundle();
                    bundle.putFloat("volume", volume);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.merge:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    // No merge starts while the engine is still running.
                    if (playlistHelper.isRunning()) {
                        return;
                    }
                    String fileName = RingtoneHelper.getTextOrNull(titleEdit, false);
                    if (TextUtils.isEmpty(fileName)) {
                        ToastUtil.showMessage(this, R.string.filename_null);
                        break;
                    }
                    // Builds the full target path from the merger folder and the name, with '?'
                    // replaced by '_'. An existing file blocks the merge.
                    String fileName2 = android.support.v4.media.session.AppHelpers.mergerFolder() + fileName.replace("?", "_") + ".mp3";
                    if (FileUtils.exists2(fileName2)) {
                        ToastUtil.showMessage(this, R.string.edit_input_name_repeat);
                        return;
                    }
                    if (!TextUtils.isEmpty(fileName)) {
                        // '?' is replaced with '_' in the name sent to the render screen. The
                        // existence check above uses the same replaced name.
                        fileName = fileName.replace("?", "_");
                    }

                    // Both the preview player and the global player are paused before the render
                    // screen opens.
                    audioEditor.pause();
                    PlayerManager.getInstance().pause();
                    ArrayList<Audio> audios = EventBus.getInstance().getAudioList();
                    ArrayList<AudioSource> audioSources = new ArrayList<>();
                    for (Audio audio : audios) {
                        // Each source is created with 1.0, and the next steps set its id and the
                        // clip's own volume from setClipVolume.
                        AudioSource audioSource = new AudioSource(audio.getPath(), 1.0f);
                        audioSource.audioId = audio.getId();
                        audioSource.volume = audio.getVolume();
                        audioSources.add(audioSource);
                    }
                    int playMode = audioEditor.getPlayMode();
                    float intervalTime = audioEditor.getIntervalTime();
                    float fadeInTime = this.fadeInTime;
                    float fadeOutTime = this.fadeOutTime;
                    float volume = this.volume;
                    Intent intent = new Intent(this, AudioRenderActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("audioSourceList", audioSources);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("fadeIn", fadeInTime);
                    intent.putExtra("fadeOut", fadeOutTime);
                    intent.putExtra("volume", volume);
                    intent.putExtra("playMode", playMode);
                    intent.putExtra("intervalTime", intervalTime);
                    startActivity(intent);
                }
                break;
            case R.id.play_pause:
                // Pausing the global player first keeps it from playing over the preview. In play
                // mode 1, playback toggles from the seek bar's position; other modes use plain
                // toggling.
                PlayerManager.getInstance().pause();
                if (audioEditor.getPlayMode() == 1) {
                    audioEditor.togglePlayFrom(seekBar.getCurrentPosition());
                } else {
                    audioEditor.togglePlay();
                }
                break;
        }
    }

    /**
     * A restore through this overload closes the screen.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        finish();
    }

    /**
     * Besides the default back handling, this stops the global player, pauses the preview and
     * cancels any engine work, each guarded against a missing helper.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        PlayerManager.getInstance().stop();
        if (audioEditor != null) {
            audioEditor.pause();
        }
        if (playlistHelper != null) {
            playlistHelper.cancel();
        }
    }

    /**
     * The listener is cleared before release, and the engine's listener is removed before cancel,
     * so neither helper calls back into the closing activity.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().removeListener(this);
        PlayerManager.getInstance().stop();
        if (audioEditor != null) {
            audioEditor.setListener(null);
            audioEditor.release();
        }
        if (playlistHelper != null) {
            playlistHelper.removeListener(this);
            playlistHelper.cancel();
        }
    }

    /**
     * Both players pause whenever the screen leaves the foreground.
     */
    @Override
    protected final void onPause() {
        super.onPause();
        PlayerManager.getInstance().pause();
        if (audioEditor != null) {
            audioEditor.pause();
        }
    }

    @Override
    public final void applyTheme(e_2 themeConfig) {
        super.applyTheme(themeConfig);
        // The seek bar takes the theme's j() color and then redraws with it.
        seekBar.setThemeColor(themeConfig.j());
        seekBar.refreshColors();
    }

    /**
     * Stores the fade lengths for later dialogs and the render intent, and applies them to the
     * preview at once.
     */
    public final void onFadeChanged(float fadeInTime, float fadeOutTime) {
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
        audioEditor.setFade(fadeInTime, fadeOutTime);
        Log.d("TAG", "onUpdateFade: " + this.fadeInTime + "," + this.fadeOutTime);
    }

    /**
     * Stores the master volume for the dialog and the render intent, and applies it to the
     * preview.
     */
    public final void onVolumeChanged(float volume) {
        this.volume = volume;
        audioEditor.setVolume(volume);
    }

    /**
     * fadeType 0 forces the time to zero. The seek bar gets the time in milliseconds, so 1.5
     * becomes 1500.
     */
    public final void applyFade(float time, int fadeType) {
        if (fadeType != 0) {
            audioEditor.setPlayMode(time, fadeType);
        } else {
            audioEditor.setPlayMode(0.0f, fadeType);
        }
        seekBar.setPlayMode(fadeType, (int) (time * 1000));
    }

    /**
     * The value arrives as a percentage: 80 becomes 0.8. An out-of-range index is ignored. The
     * fraction is written to the Audio in the EventBus list, which the merge action later copies
     * into AudioSource.volume.
     */
    public final void setClipVolume(int index, int volume) {
        float volumeVal = (float) volume / 100.0f;
        ArrayList<Audio> audioList = EventBus.getInstance().getAudioList();
        if (index >= 0 && index < audioList.size()) {
            audioList.get(index).setVolume(volumeVal);
            audioEditor.updateClipVolume(index);
        }
    }
}
