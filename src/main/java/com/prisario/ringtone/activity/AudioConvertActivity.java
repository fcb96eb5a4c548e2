/*
 * Lets the user pick an output format, bitrate and sample rate for the audio list held by the
 * EventBus singleton, then hands the list and settings to AudioRenderActivity. initView wires
 * three spinners to onItemClick, which turns positions into formatType, bitrate and sampleRate.
 * onClick reads those fields, builds an unused output name for each source and starts the render
 * screen. The activity also registers with PlayerManager, so playback callbacks update the
 * adapter, and it listens to an AudioMixEngine whose transcode callbacks drive the progress bar.
 * When the list is empty, either at start or after an AudioChangedEvent, the activity finishes.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.f0_2;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.view.CustomSpinner;
import com.prisario.ringtone.view.MessageProgressBar;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;
import com.prisario.ringtone.view.recycle.WrapContentLinearLayoutManager;

import app.editor.AudioMixEngine;
import app.editor.EventBus;
import app.editor.PlaybackListener2;
import app.editor.PlayerManager;
import app.event.AudioChangedEvent;
import app.ringtone.util.AdManager;
import app.ui.AudioPlaybackListener;
import app.util.ToastUtil;
import app.util.WindowUtils2;
import widget.EmptyViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

public class AudioConvertActivity extends BaseActivity implements AudioPlaybackListener, View.OnClickListener, PlaybackListener2, AdapterView.OnItemClickListener {

    /**
     * The display order is MP3, WAV, AAC, FLAC, which differs from the numeric format codes:
     * onItemClick maps position 0 to code 2, 1 to 1, 2 to 3 and 3 to 4.
     */
    private String[] formatNames = {"MP3", "WAV", "AAC", "FLAC"};
    private String[] bitrateNames = {"32K", "64K", "128K", "192K"};
    private String[] sampleRateNames = {"48000Hz", "44100Hz", "32000Hz", "22050Hz", "11025Hz", "8000Hz"};

    // format codes: 1 = WAV, 2 = MP3, 3 = AAC, 4 = FLAC
    private int formatType = 2;
    /**
     * These defaults match the spinner selections made in initView: index 3 (192K) here and index
     * 1 (44100Hz) for the sample rate.
     */
    private int bitrate = 192000;
    private int sampleRate = 44100;

    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private AudioConvertAdapter adapter;
    private EmptyViewHelper listEmptyState;
    private TextView convertView;
    private MessageProgressBar progressBar;
    /**
     * Receives the EventBus audio list in initView, with this activity as its listener; onClick
     * checks isRunning to ignore clicks while it works.
     */
    private AudioMixEngine converter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_convert;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Finishes before any view is built when there is nothing to convert, returning true
        // instead of deferring to the base class.
        ArrayList audios = EventBus.getInstance().getAudios();
        if (null == audios || audios.size() == 0) {
            finish();
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        WindowUtils2.adjustHeightToStatusBar(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.vector_search_clear);
        toolbar.setTitle(R.string.main_title_name_library);

        toolbar.setNavigationOnClickListener(new ActionClickListener(this, 0));
        convertView = findViewById(R.id.convert_view);
        convertView.setBackground(ToastUtil.createBackground(getResources().getColor(R.color.theme_color), f0_2.d(this, 20), 0x33FFFFFF));
        convertView.setOnClickListener(this);
        progressBar = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter = new AudioConvertAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(adapter);
        listEmptyState = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        listEmptyState.setEmptyIcon(R.drawable.ringtone_empty);
        listEmptyState.setEmptyText(getString(R.string.music_null));

        CustomSpinner formatSelection = (CustomSpinner) findViewById(R.id.format_select_sp);
        formatSelection.setItems(formatNames);
        formatSelection.setOnItemClickListener(this);

        CustomSpinner bitrateSelection = (CustomSpinner) findViewById(R.id.bitrate_select_sp);
        bitrateSelection.setItems(bitrateNames);
        bitrateSelection.setSelection(3);
        bitrateSelection.setOnItemClickListener(this);

        CustomSpinner samplerateSelection = (CustomSpinner) findViewById(R.id.simplerate_select_sp);
        samplerateSelection.setItems(sampleRateNames);
        samplerateSelection.setSelection(1);
        samplerateSelection.setOnItemClickListener(this);

        // Paired with removeListener in onDestroy.
        PlayerManager.getInstance().addListener(this);
        converter = new AudioMixEngine();
        converter.setListener(this);
        converter.setAudios(EventBus.getInstance().getAudios());
        // The interstitial is shown only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            AdManager.showFeaturesInterstitial(this);
        }
    }

    @Override
    public void onAudioListLoaded(List audios) {
        progressBar.setVisibility(View.GONE);
        EventBus.getInstance().setAudios(audios);
    }

    @Override
    public final boolean applyViewTheme(View view, androidx.privacysandbox.ads.adservices.topics.e_2 uiRefresh, Object arg) {
        // Only the "convertSp" argument gets the translucent rounded background and a true result;
        // any other argument returns false untouched.
        if ("convertSp".equals(arg)) {
            view.setBackground(ToastUtil.createBackground(0x0DFFFFFF, f0_2.d(this, 5), 0x1DFFFFFF));
            return true;
        }
        return false;
    }

    @Override
    public final void onPayload(Object payload) {
        // Other payload types are ignored. The count fills the title and the list is redrawn. An
        // empty adapter both shows the empty view and closes the screen.
        if (payload instanceof AudioChangedEvent) {
            int count = ((AudioChangedEvent) payload).count;
            toolbar.setTitle(getString(R.string.convert_select_file, String.valueOf(count)));
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() == 0) {
                listEmptyState.showEmptyView();
                finish();
            } else {
                listEmptyState.hideEmptyView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Playback is paused after the base class has handled the back press.
        PlayerManager.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().removeListener(this);
    }

    @Override
    public final void onAudioChanged2(Audio audio) {
        // Forwards the player's current audio so the adapter can mark which row is playing.
        adapter.setPlayingAudio(audio);
    }

    @Override
    public final void onTranscodeStart(Audio audio) {
        // The bar turns indeterminate and the message starts at 0. onTranscodeProgress later
        // rewrites only the message, never the bar mode.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        progressBar.setMessage(getString(R.string.transcode_progress, audio.getTitle(), 0) + "%");
    }

    @Override
    public final void onTranscodeProgress(Audio audio, int percent) {
        // The percent sign is appended outside the formatted string; e.g. 37 gives the
        // transcode_progress text for 37 followed by "%".
        progressBar.setMessage(getString(R.string.transcode_progress, audio.getTitle(), percent) + "%");
    }

    @Override
    public final void onTranscodeFinished() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onTranscodeFailed(Audio audio) {
        progressBar.setVisibility(View.GONE);
        // A null audio has no title to show, so the generic error string is used instead.
        if (null != audio) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getString(R.string.transcode_failed, audio.getTitle()));
        } else {
            ToastUtil.showToast(this, R.string.transcode_unknown_error);
        }
    }

    @Override
    public final void onPlayingChanged(boolean playing) {
        PlayerManager mgr = PlayerManager.getInstance();
        // Takes the current audio and the started flag from the player itself, and only the
        // playing flag from the callback.
        adapter.updateState(mgr.getCurrentAudio(), mgr.isStarted(), playing);
    }

    @Override
    public final void onPositionChanged(int position, int duration) {
        // The callback's position and duration arguments are not used; both values are re-read
        // from PlayerManager along with the current audio.
        PlayerManager mgr = PlayerManager.getInstance();
        Audio audio = mgr.getCurrentAudio();
        adapter.updateProgress(mgr.getPosition(), mgr.getDuration(), audio);
    }

    @Override
    public void onClick(View view) {
        // Clicks are handled only on the convert button and only when CommonHelpers.allowClick() returns true. While
        // the converter runs, further clicks are ignored.
        if (view.getId() == R.id.convert_view && com.airbnb.lottie.CommonHelpers.allowClick()) {
            if (converter.isRunning()) {
                return;
            }
            ArrayList<Audio> sources = EventBus.getInstance().getAudios();
            // Each list and array below is sized by the source count and filled at the same index
            // i, so filenames, volumes and audioSourceList stay aligned for the render screen.
            int size = sources.size();
            ArrayList<AudioSource> audioSourceList = new ArrayList<AudioSource>(size);
            float[] volumes = new float[size];
            ArrayList<String> filenames = new ArrayList<String>(size);
            String dir = android.support.v4.media.session.AppHelpers.convertFolder();
            // Any formatType other than 2, 1 or 3 falls through to ".flac".
            String suffix = formatType == 2 ? ".mp3" : formatType == 1 ? ".wav" : formatType == 3 ? ".aac" : ".flac";
            for (int i = 0; i < sources.size(); i++) {
                Audio source = sources.get(i);

                String name = "Audio Converter_" + source.getName();
                // Names longer than 120 characters keep only their last 120: a 130-character name
                // is cut with substring(10), so the "Audio Converter_" prefix is the first part
                // dropped.
                if (name.length() > 120) {
                    name = name.substring(Math.abs(120 - name.length()));
                }
                String path = androidx.concurrent.futures.a_2.a(dir, name, suffix);
                // append a counter until the output file name is free
                int n = 1;
                String fileName = name;
                while (new File(path).exists()) {
                    fileName = name + "_" + n;
                    path = androidx.concurrent.futures.a_2.a(dir, fileName, suffix);
                    n++;
                }
                Log.d("TAG", "doSave: " + source.getPath());
                // The source path is passed to the constructor and is also written to the path
                // field directly.
                AudioSource audioSource = new AudioSource(source.getUri(), 0, source.getPath(), source.getVolume());
                audioSource.path = source.getPath();
                audioSourceList.add(audioSource);

                filenames.add(fileName);

                volumes[i] = source.getVolume();
            }
            // Nothing is launched for an empty list. The extras fix type 3 and zero fades, while
            // the format, bitrate and sample rate come from the current spinner choices.
            if (audioSourceList.size() > 0) {
                Intent intent = new Intent(this, AudioRenderActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("audioSourceList", audioSourceList);
                intent.putExtra("filenames", filenames);
                intent.putExtra("volumes", volumes);
                intent.putExtra("fadeIn", 0f);
                intent.putExtra("fadeOut", 0f);
                intent.putExtra("formatType", formatType);
                intent.putExtra("bitrate", bitrate);
                intent.putExtra("sampleRate", sampleRate);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen resets the player volume to 1.0 and pauses it.
        PlayerManager.getInstance().setVolume(1.0f);
        PlayerManager.getInstance().pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Any restore through this overload ends the activity instead of rebuilding its state.
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        finish();
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The branch is picked by comparing the passed view's id with each spinner's id, so it
        // acts only when the view given is the spinner itself. Positions outside a switch's cases
        // leave the field unchanged.
        if (view.getId() == R.id.format_select_sp) {
            switch (position) {
                case 0:
                    formatType = 2;
                    return;
                case 1:
                    formatType = 1;
                    return;
                case 2:
                    formatType = 3;
                    return;
                case 3:
                    formatType = 4;
                    return;
            }
        } else if (view.getId() == R.id.bitrate_select_sp) {
            switch (position) {
                case 0:
                    // Each label maps to bits per second; e.g. "128K" at position 2 becomes
                    // 128000.
                    this.bitrate = 32000;
                    return;
                case 1:
                    this.bitrate = 64000;
                    return;
                case 2:
                    this.bitrate = 128000;
                    return;
                case 3:
                    this.bitrate = 192000;
                    return;
            }
        } else if (view.getId() == R.id.simplerate_select_sp) {
            switch (position) {
                case 0:
                    this.sampleRate = 48000;
                    return;
                case 1:
                    this.sampleRate = 44100;
                    return;
                case 2:
                    this.sampleRate = 32000;
                    return;
                case 3:
                    this.sampleRate = 22050;
                    return;
                case 4:
                    this.sampleRate = 11025;
                    return;
                case 5:
                    this.sampleRate = 8000;
                    return;
            }
        }
    }
}
