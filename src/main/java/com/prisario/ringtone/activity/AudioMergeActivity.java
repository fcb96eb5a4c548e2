/*
 * Shows the audios queued in MergeAudioManager and previews them back to back before rendering
 * them into one file. On creation the queued audios are transcoded with AudioTranscoder. On
 * success the manager's list is replaced with the results, which then feed the seek bar's segment
 * points and the MergeAudioPlayer preview. The merge button opens MergeSaveDialog with a copy of
 * the list, and startRender builds AudioSource entries and opens AudioRenderActivity. The shared
 * AudioPlayer is paused or stopped whenever the preview plays or the screen leaves. A static flag
 * records whether the user left through the add button.
 */
package com.prisario.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.adv.ColorUtil;
import com.prisario.music.view.OnSeekBarChangeListener;
import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.activity.base.PlayStateListener;
import com.prisario.ringtone.activity.helper.EmptyViewHelper;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.view.MergeSeekBar;
import com.prisario.ringtone.view.MessageProgressBar;
import com.prisario.ringtone.view.recycle.ItemMoveCallback;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;
import com.prisario.ringtone.view.recycle.WrapContentLinearLayoutManager;
import com.lb.library.UiUtil;

import app.core.main.dialog.MergeSaveDialog;
import app.core.main.event.MergeCountEvent;
import app.core.main.media.player.AudioPlayer;
import app.core.main.media.player.AudioTranscoder;
import app.core.main.media.player.MergeAudioManager;
import app.core.main.media.player.MergeAudioPlayer;
import app.core.main.media.player.OnMergeProgressListener;
import app.core.main.media.player.TranscodeListener;
import app.core.main.util.TipsHelper;
import app.core.system.StatusBarUtil;
import app.core.theme.skin.Skin;
import app.core.theme.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tool.music.ringtonemaker.R;

public class AudioMergeActivity extends BaseActivity implements View.OnClickListener, PlayStateListener,
        OnSeekBarChangeListener, TranscodeListener {
    /**
     * Static, so it outlives this instance: set when the add button closes the screen, cleared by
     * start, and read through isExitRequested.
     */
    private final static AtomicBoolean exitRequested = new AtomicBoolean(false);
    private Toolbar toolbar;
    private MessageProgressBar loadingBar;
    TextView titleText;
    TextView durationText;
    ImageView playPauseButton;
    MergeSeekBar mergeSeekBar;
    private TextView mergeButton;
    MusicRecyclerView recyclerView;
    MergeAudioPlayer mergeHelper;
    MergeAudioAdapter adapter;
    ItemTouchHelper itemTouchHelper;
    private EmptyViewHelper emptyViewHelper;
    private AudioTranscoder transcoder;
    /**
     * Created at field initialisation, so it exists before initViews registers it with the preview
     * player.
     */
    private OnMergeProgressListener listener = new MergeProgressListener(this);

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_audio_merger;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_search_clear);
        toolbar.setTitle(R.string.main_title_name_library);
        toolbar.setNavigationOnClickListener(new MergeNavigationListener(this));
        loadingBar = findViewById(R.id.loading);
        titleText = findViewById(R.id.title);
        durationText = findViewById(R.id.duration);
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
        mergeSeekBar = findViewById(R.id.seekBar);
        mergeSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        mergeButton = findViewById(R.id.merge);
        mergeButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MergeAudioAdapter(this);
        recyclerView.setAdapter(adapter);
        // The callback is given null and has swipe turned off, so the helper handles no
        // swipe-to-dismiss.
        ItemMoveCallback callback = new ItemMoveCallback(null);
        callback.setSwipeEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setImageResource(R.drawable.ringtone_empty);
        emptyViewHelper.setMessage(getString(R.string.music_null));
        mergeHelper = new MergeAudioPlayer();
        mergeHelper.addListener(listener);
        transcoder = new AudioTranscoder();
        transcoder.addListener(this);
        // Transcoding starts at once, and the list is only handed to the preview player when
        // onTranscodeSuccess fires.
        transcoder.transcode(MergeAudioManager.getInstance().getAudios(), false);
        Audio playingAudio = AudioPlayer.getInstance().getCurrentAudio();
        adapter.setCurrentAudio(playingAudio);
        // Called with the current count so the title, merge button and empty view are correct
        // before any count event arrives.
        updateMergeState(new MergeCountEvent(MergeAudioManager.getInstance().getCount()));
        AudioPlayer.getInstance().addListener(this);
        // Tips are shown only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            TipsHelper.show(this, false);
        }
    }

    @Override
    public void applyTheme(Skin skin) {
        super.applyTheme(skin);
        mergeSeekBar.setProgressColor(skin.getThemeColor());
        mergeSeekBar.setThumbColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_pause) {
            // The shared player is paused first so it does not play over the merge preview.
            AudioPlayer.getInstance().pause();
            mergeHelper.togglePlay();
        } else if (id == R.id.add) {
            // Marks the exit as a request to add more audio before going back.
            exitRequested.set(true);
            onBackPressed();
        } else if (id == R.id.merge) {
            // Blocked while transcoding runs, since the manager still holds the untranscoded list
            // until onTranscodeSuccess replaces it.
            if (UiUtil.isClickAllowed() && !transcoder.isRunning()) {
                // The list is copied so the dialog's arguments do not change if the manager's list
                // is later modified.
                List<Audio> mergeList = new ArrayList<>(MergeAudioManager.getInstance().getAudios());
                MergeSaveDialog dialog = new MergeSaveDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putParcelableArrayList("audioList", (ArrayList<? extends Parcelable>) mergeList);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), null);
            }
        }
    }

    public void startRender(String outPath) {
        // Both players are paused before rendering starts so nothing keeps playing in the
        // background.
        mergeHelper.pause();
        AudioPlayer.getInstance().pause();
        ArrayList<AudioSource> audioList = new ArrayList<>();
        for (Audio audio : MergeAudioManager.getInstance().getAudios()) {
            // Each entry takes its path and duration from the Audio, with a fixed 1.0F as the
            // second argument.
            AudioSource audioSource = new AudioSource(audio.getPath(), 1.0F);
            audioSource.duration = audio.getDuration();
            audioList.add(audioSource);
        }
        AudioRenderActivity.start(this, audioList, outPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before release and cancel so no callbacks reach a destroyed
        // activity.
        AudioPlayer.getInstance().removeListener(this);
        AudioPlayer.getInstance().stop();
        // The null checks stop teardown from failing when these fields were never assigned.
        if (mergeHelper != null) {
            mergeHelper.removeListener(listener);
            mergeHelper.release();
        }
        if (transcoder != null) {
            transcoder.removeListener(this);
            transcoder.cancel();
        }
    }

    public static boolean isExitRequested() {
        return exitRequested.get();
    }

    public static void start(Context context) {
        // With an empty merge list the screen is not opened, and the exit flag keeps its previous
        // value.
        if (MergeAudioManager.getInstance().getCount() == 0) {
            return;
        }
        exitRequested.set(false);
        context.startActivity(new Intent(context, AudioMergeActivity.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving stops the shared player outright and cancels any running transcode, so no work
        // continues after the screen closes.
        AudioPlayer.getInstance().stop();
        if (mergeHelper != null) {
            mergeHelper.pause();
        }
        if (transcoder != null) {
            transcoder.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayer.getInstance().pause();
        if (mergeHelper != null) {
            mergeHelper.pause();
        }
    }

    @Override
    public void onTranscodeFailed(AudioTranscoder task, Audio audio) {
        loadingBar.setVisibility(View.GONE);
        // A null audio means the failure can't be tied to one file, so a generic message is shown.
        if (audio != null) {
            UiUtil.showToast(this, 0,
                    this.getString(R.string.transcode_failed, audio.getTitle()));
        } else {
            UiUtil.showToast(this, 0,
                    this.getResources().getString(R.string.transcode_unknown_error));
        }
    }

    @Override
    public void onTranscodeStart(AudioTranscoder task, Audio audio) {
        loadingBar.setVisibility(View.VISIBLE);
        // The bar is indeterminate and starts at a message of 0 percent; onTranscodeProgress
        // updates only the text after that.
        loadingBar.setIndeterminate(true);
        loadingBar.setMessage(getString(R.string.transcode_progress, audio.getTitle(), 0) + "%");
    }

    @Override
    public void onTranscodeStopped(AudioTranscoder task) {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onTranscodeSuccess(AudioTranscoder task, List<Audio> transcodeAudios) {
        loadingBar.setVisibility(View.GONE);
        // The transcoded list replaces the manager's, so later merges and renders use the
        // converted files.
        MergeAudioManager.getInstance().setAudios(transcodeAudios);
        refreshAudios(transcodeAudios);
    }

    private void refreshAudios(List<Audio> renderAudios) {
        // One duration per audio, in list order, gives the seek bar the boundaries between
        // segments.
        ArrayList<Integer> pointList = new ArrayList<>(renderAudios.size());
        for (Audio audio : renderAudios) {
            pointList.add(audio.getDuration());
        }
        mergeSeekBar.setPoints(pointList);
        mergeHelper.setAudios(renderAudios);
        // The listener is called directly so the position display is in sync at once, without
        // waiting for a callback from the player.
        listener.onProgressUpdate(mergeHelper.getPosition(), mergeHelper.getDuration());
    }

    @Override
    public void onTranscodeProgress(AudioTranscoder task, Audio audio, int progress) {
        loadingBar.setMessage(getString(R.string.transcode_progress, audio.getTitle(), progress) + "%");
    }

    @Override
    public void onRangeChanged(int start, int end) {
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        AudioPlayer player = AudioPlayer.getInstance();
        adapter.setPlayState(player.getCurrentAudio(), player.getPosition(), playing);
    }

    @Override
    public void onCurrentAudioChanged(Audio audio) {
        adapter.setCurrentAudio(audio);
    }

    @Override
    public void onSeekBarStart(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Seeking happens only here, when the seek bar reports a change, not on each onProgressChanged
     * callback, which is left empty.
     */
    @Override
    public void onSeekBarChanged(SeekBar seekBar) {
        if (mergeHelper != null) {
            mergeHelper.seekTo(seekBar.getProgress());
        }
    }

    @Override
    public void updateMergeState(Object obj) {
        if (obj instanceof MergeCountEvent) {
            int count = ((MergeCountEvent) obj).count;
            toolbar.setTitle(getString(R.string.merger_select_file, String.valueOf(count)));
            // Merging needs at least two audios. For example, a count of 1 disables the button and
            // gives it the disabled variant of the skin's text color.
            mergeButton.setEnabled(count > 1);
            Skin skin = SkinManager.getInstance().getCurrentSkin();
            mergeButton.setTextColor(mergeButton.isEnabled() ? skin.getActionTextColor() : ColorUtil.getDisabledColor(skin.getTextColor()));
            adapter.notifyDataSetChanged();
            // The empty view follows the adapter's item count rather than the event's count.
            if (adapter.getItemCount() == 0) {
                emptyViewHelper.show();
            } else {
                emptyViewHelper.hide();
            }
        }
    }
}
