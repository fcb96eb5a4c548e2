/*
 * Renders audio sources passed by intent into new files: type 1 merges them into one file, type 2
 * mixes them into one file, and any other type transcodes each source into its own file. On first
 * creation it builds one RenderJob per output, prepares each, and queues the ready ones on the
 * shared AudioEditor. It then listens to that editor for progress, failures and completion. Type 3
 * shows a RecyclerView whose rows read progressValues, while the other types show one progress
 * row. When the editor's task count is zero the result opens in AudioPreviewActivity, or
 * ConvertPreviewActivity for type 3, deferred to onResume if the activity is paused at that
 * moment.
 */
package com.prisario.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.service.RenderService;
import com.prisario.ringtone.view.AudioMergerSeekBar;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.dialog.TextDialog;
import app.dialog.TextDialogParams;
import app.alertfactory.RingtoneHelper;
import media.AudioFormats;
import ringtone.audio.AudioEditor;
import ringtone.audio.AudioTaskListener;
import ringtone.audio.MergeTask;
import ringtone.audio.MixTask;
import ringtone.audio.RenderJob;
import ringtone.audio.TranscodeTask;
import tool.music.ringtonemaker.R;
import app.util.ToastUtil;
import app.util.WindowUtils2;

public class AudioRenderActivity extends BaseActivity implements View.OnClickListener, AudioTaskListener {

    private TextView itemTitle;
    private TextView itemSubtitle;
    private TextView progressText;
    private View singleLayout;
    private AudioMergerSeekBar mergerSeekBar;
    private RecyclerView recyclerView;
    private View progressLayout;
    private TextView waitTips;
    private RenderListAdapter adapter;
    /**
     * One progress value per source, indexed by the row position in adapter.audios; only allocated
     * for type 3.
     */
    int[] progressValues;
    /**
     * Defaults to 1, a merge, when the intent has no "type" extra.
     */
    private int type = 1;
    private ArrayList audioSources;
    private String fileName;
    /**
     * These defaults apply only to missing extras: no fades, and a volume factor of 1 that leaves
     * each source's own volume unchanged.
     */
    private float fadeIn = 0, fadeOut = 0, volume = 1;
    private int playMode;
    private float intervalTime;
    private ArrayList fileNames;
    private float[] volumes;
    private int formatType;
    private int bitrate;
    private int sampleRate;
    /**
     * Copy of the finished audio kept for onResume when completion arrives while paused; not set
     * for type 3.
     */
    private Audio pendingAudio;
    /**
     * resumed tracks whether the activity is in the foreground; pendingOpen records that
     * completion arrived while it was not, so that onResume opens the result instead.
     */
    private boolean resumed = false;
    private boolean pendingOpen = false;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_audio_render;
    }

    @Override
    protected final boolean parseIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 1);
            audioSources = intent.getParcelableArrayListExtra("audioSourceList");
            fileName = intent.getStringExtra("fileName");
            fadeIn = intent.getFloatExtra("fadeIn", 0);
            fadeOut = intent.getFloatExtra("fadeOut", 0);
            volume = intent.getFloatExtra("volume", 1);
            playMode = intent.getIntExtra("playMode", 0);
            intervalTime = intent.getFloatExtra("intervalTime", 0);
            fileNames = intent.getStringArrayListExtra("filenames");
            volumes = intent.getFloatArrayExtra("volumes");
            formatType = intent.getIntExtra("formatType", 2);
            bitrate = intent.getIntExtra("bitrate", 192000);
            sampleRate = intent.getIntExtra("sampleRate", 44100);
        }
        if (audioSources == null) {
            return true;
        }
        return super.parseIntent(savedInstanceState);
    }

    /**
     * Builds the metadata for one output file. index picks the source whose duration a type 3
     * output copies; the single-output types pass -1 and never read it. The path is the type's
     * folder plus fileName, a dot and the format.
     */
    private Audio createAudio(int index, String fileName) {
        Audio audio = new Audio();
        String dir;
        if (type == 3) {
            dir = android.support.v4.media.session.AppHelpers.convertFolder();
            int currentFormat = AudioFormats.current;
            audio.setFormat("mp3");
            // formatType 1 to 5 selects wav, mp3, aac, flac or m4a; any other value keeps the mp3
            // set just above.
            switch (formatType) {
                case 1:
                    audio.setFormat("wav");
                    break;
                case 2:
                    audio.setFormat("mp3");
                    break;
                case 3:
                    audio.setFormat("aac");
                    break;
                case 4:
                    audio.setFormat("flac");
                    break;
                case 5:
                    audio.setFormat("m4a");
                    break;
            }
            audio.setType(6);
            audio.setDuration(((AudioSource) audioSources.get(index)).duration);
        } else {
            dir = type == 1 ? android.support.v4.media.session.AppHelpers.mergerFolder() : android.support.v4.media.session.AppHelpers.mixerFolder();
            audio.setFormat("mp3");
            // Merged output is stored with type 2 and mixed output with type 3, while conversions
            // above use 6.
            audio.setType(type != 1 ? 3 : 2);
            int duration;
            // Example: sources with renderDuration 3000 and 5000 give 8000 when merged and 5000
            // when mixed.
            if (type == 1) {
                // merged output lasts as long as all sources together
                duration = 0;
                for (AudioSource audioSource : (ArrayList<AudioSource>) audioSources) {
                    duration += audioSource.renderDuration;
                }
            } else {
                // mixed output lasts as long as the longest source
                long max = 0;
                for (AudioSource audioSource : (ArrayList<AudioSource>) audioSources) {
                    long sourceDuration = audioSource.renderDuration;
                    if (max < sourceDuration) {
                        max = sourceDuration;
                    }
                }
                // The long maximum is narrowed to int for setDuration; a value above
                // Integer.MAX_VALUE would wrap.
                duration = (int) max;
            }
            audio.setDuration(duration);
        }
        // Example: fileName "tone" with format aac gives the folder followed by "tone.aac"; the
        // folder recorded below is the parent of that path.
        String path = dir + fileName + "." + audio.getFormat();
        audio.setParentId(-1);
        audio.setName(fileName);
        audio.setTitle(fileName);
        audio.setPath(path);
        audio.setSize(1024);
        audio.setMimeType(android.support.v4.media.session.AppHelpers.titleKey(audio.getName()));
        audio.setFolder(new File(path).getParent());
        audio.setArtist("RingtoneMaker");
        audio.setAlbum("RingtoneMaker");
        audio.setCategory(1);
        audio.setKind(1);
        // dateAdded is the creation time in epoch milliseconds from Date.getTime.
        audio.setDateAdded(new Date().getTime());
        audio.setOrder(0);
        return audio;
    }

    @Override
    protected final void initView(View view, Bundle savedInstanceState) {
        WindowUtils2.adjustHeightToStatusBar(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_search_clear);
        toolbar.setTitle(R.string.transform);
        toolbar.setNavigationOnClickListener(new RenderBackListener(this));

        findViewById(R.id.doInBackground).setOnClickListener(this);
        itemTitle = (TextView) view.findViewById(R.id.item_title);
        itemSubtitle = (TextView) view.findViewById(R.id.item_subtitle);
        progressLayout = view.findViewById(R.id.progressLayout);
        mergerSeekBar = (AudioMergerSeekBar) view.findViewById(R.id.progress);
        progressText = (TextView) view.findViewById(R.id.progressText);
        waitTips = (TextView) view.findViewById(R.id.waitTips);

        singleLayout = findViewById(R.id.single_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Item animations are off, so the frequent notifyItemChanged calls from onProgress redraw
        // rows without animating.
        recyclerView.setItemAnimator(null);
        if (type == 3) {
            singleLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // progressValues is sized to the source count before any job is built, so every
            // transcode row has a slot.
            progressValues = new int[audioSources.size()];
            adapter = new RenderListAdapter(this);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            singleLayout.setVisibility(View.VISIBLE);
            itemTitle.setText(fileName);
            // Example: a bitrate of 192000 shows "192KB/s"; integer division drops any remainder.
            itemSubtitle.setText(bitrate / 1000 + "KB/s");
        }

        // Jobs are built only on first creation; a recreated activity has a saved state, skips
        // this so the queue is not filled twice, and just reattaches its listener below.
        if (savedInstanceState == null) {
            ArrayList<RenderJob> jobs = new ArrayList<>();
            if (type == 1) {
                Audio audio = createAudio(-1, fileName);
                MergeTask mergeTask = new MergeTask(this, audio);
                for (AudioSource audioSource : (ArrayList<AudioSource>) audioSources) {
                    // Each source's own volume is scaled by the global volume, e.g. 0.5 times 0.8
                    // gives 0.4; the transcode branch uses volumes[i] instead.
                    mergeTask.addAudioSource2(audioSource.path, audioSource.startPosition, audioSource.duration, audioSource.volume * volume);
                }
                mergeTask.setFadeInSeconds(fadeIn);
                mergeTask.setFadeOutSeconds(fadeOut);
                // playMode 2 passes intervalTime as cross seconds and 1 passes it as interval
                // seconds; any other mode sets neither.
                if (playMode == 2) {
                    mergeTask.setCrossSeconds(intervalTime);
                } else if (playMode == 1) {
                    mergeTask.setIntervalSeconds(intervalTime);
                }
                jobs.add(mergeTask);
            } else if (type == 2) {
                Audio audio = createAudio(-1, fileName);
                MixTask mixTask = new MixTask(this, audio);
                for (AudioSource audioSource : (ArrayList<AudioSource>) audioSources) {
                    mixTask.addAudioSource3(audioSource.path, audioSource.startPosition, audioSource.duration, audioSource.volume * volume);
                }
                mixTask.setFadeInSeconds(fadeIn);
                mixTask.setFadeOutSeconds(fadeOut);
                jobs.add(mixTask);
            } else {
                // Each source gets one output audio and one TranscodeTask, in source order, so
                // index i in audioSources, fileNames, volumes and adapter.audios refers to the
                // same file. fileNames and volumes must hold at least as many entries as
                // audioSources.
                ArrayList<Audio> audios = new ArrayList<>();
                for (int i = 0; i < audioSources.size(); i++) {
                    AudioSource audioSource = (AudioSource) audioSources.get(i);
                    Audio audio = createAudio(i, (String) fileNames.get(i));
                    audios.add(audio);
                    TranscodeTask transcodeTask = new TranscodeTask(this, audio);
                    transcodeTask.setSourcePath(audioSource.path);
                    transcodeTask.setGain2(volumes[i]);
                    transcodeTask.setStartPosition(audioSource.startPosition);
                    transcodeTask.setDuration2(audioSource.duration);
                    transcodeTask.setFadeInSeconds(fadeIn);
                    transcodeTask.setFadeOutSeconds(fadeOut);
                    transcodeTask.setFormat(formatType);
                    transcodeTask.setBitrate(bitrate);
                    transcodeTask.setSampleRate(sampleRate);
                    jobs.add(transcodeTask);
                }
                // The rows are set in the same order as progressValues, so progress positions
                // match.
                if (adapter != null) {
                    adapter.audios = audios;
                    adapter.notifyDataSetChanged();
                }
            }
            for (RenderJob job : jobs) {
                // A job whose prepare returns false is never queued and only shows a failure
                // toast. The remaining jobs still run.
                if (job.prepare()) {
                    /* add to task */
                    AudioEditor.getInstance().addTask(job);
                } else {
                    ToastUtil.showResource(this, R.string.convert_fail);
                }
            }
        }

        // Calling onCancelled here sets the initial waiting or progress display from the current
        // task count; the listener is added afterwards so later events keep it updated.
        onCancelled(AudioEditor.getInstance().getCurrentAudio());
        AudioEditor.getInstance().addListener(this);

        RenderService.startAction(this, "ACTION_COMPlETE_NOTIFICATION", null);
    }

    /**
     * Only the doInBackground view uses this listener. It shows the background tip, stops
     * RenderService, opens MainActivity and detaches from the editor before ending, so later
     * callbacks do not reach this finished screen.
     */
    @Override
    public void onClick(View v) {
        ToastUtil.showResource(this, R.string.background_tip);
        RenderService.stopAll();
        AndroidUtil.start(this, MainActivity.class);
        AudioEditor.getInstance().removeListener(this);
        AndroidUtil.end(this);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected final void onResume() {
        super.onResume();
        resumed = true;
        // A completion that arrived while paused is handled here: type 3 opens
        // ConvertPreviewActivity with the row count, other types open the saved copy in
        // AudioPreviewActivity, and this activity ends either way.
        if (pendingOpen) {
            pendingOpen = false;
            if (type == 3) {
                int number = adapter.getItemCount();
                Intent intent = new Intent(this, ConvertPreviewActivity.class);
                intent.putExtra("convertNumber", number);
                startActivity(intent);
                AndroidUtil.end(this);
            } else {
                AudioPreviewActivity.start(this, pendingAudio);
                AndroidUtil.end(this);
            }
        }
    }

    /**
     * This handler treats the callback as a failure. For type 3 the failed audio's row is dropped
     * and, once no tasks remain, ConvertPreviewActivity opens with the remaining row count; any
     * other type shows the failure and ends.
     */
    @Override
    public final void onPrepare(Audio audio) {
        if (type == 3) {
            ToastUtil.showText(this, Toast.LENGTH_SHORT, audio.getName() + " " + getString(R.string.convert_fail));
            if (adapter != null) {
                adapter.audios.remove(audio);
                adapter.notifyDataSetChanged();
            }
            // Unlike onComplete, this path starts the preview without ending this activity.
            if (AudioEditor.getInstance().getTaskCount() == 0) {
                int number = adapter.getItemCount();
                Intent intent = new Intent(this, ConvertPreviewActivity.class);
                intent.putExtra("convertNumber", number);
                startActivity(intent);
            }
        } else {
            ToastUtil.showResource(this, R.string.convert_fail);
            AndroidUtil.end(this);
        }
    }

    @Override
    public final void onProgress(Audio audio, int progress) {
        if (type == 3) {
            if (adapter != null && adapter.audios != null) {
                // indexOf finds the row for the reporting audio; an audio no longer listed gives
                // -1 and is ignored, and only the matching row is redrawn.
                int position = adapter.audios.indexOf(audio);
                if (position >= 0) {
                    progressValues[position] = progress;
                    adapter.notifyItemChanged(position);
                }
            }
        } else {
            // The single progress row updates only while progressLayout is visible, which
            // onCancelled sets when the task count is 0.
            if (progressLayout.getVisibility() == View.VISIBLE) {
                mergerSeekBar.setProgress(progress);
                progressText.setText(progress + "%");
            }
        }
    }

    /**
     * Acts only when the editor's task count is zero. In the foreground it opens the result now
     * and ends; otherwise it keeps a copy of the audio, except for type 3, and sets pendingOpen so
     * onResume opens it.
     */
    @Override
    public final void onComplete(Audio audio) {
        if (AudioEditor.getInstance().getTaskCount() == 0) {
            if (resumed) {
                pendingOpen = false;
                if (type == 3) {
                    int number = adapter.getItemCount();
                    Intent intent = new Intent(this, ConvertPreviewActivity.class);
                    intent.putExtra("convertNumber", number);
                    startActivity(intent);
                } else {
                    AudioPreviewActivity.start(this, audio);
                }
                AndroidUtil.end(this);
            } else {
                if (type != 3) {
                    pendingAudio = audio.copy();
                }
                pendingOpen = true;
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public final void onCancelled(Audio audio) {
        int taskCount = AudioEditor.getInstance().getTaskCount();
        if (type != 3) {
            if (taskCount > 0) {
                progressLayout.setVisibility(View.GONE);
                waitTips.setVisibility(View.VISIBLE);
                waitTips.setText(getString(R.string.task_tip, String.valueOf(taskCount)));
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                waitTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onBackPressed() {
        // While the editor is running, back shows a warn_text dialog with yes and no buttons
        // instead of leaving; ConfirmDialogClickListener handles the positive answer.
        if (AudioEditor.getInstance().isRunning()) {
            TextDialogParams params = RingtoneHelper.createGiftConfig(this);
            params.message = this.getString(R.string.warn_text);
            params.positiveButtonText = this.getString(R.string.yes);
            params.negativeButtonText = this.getString(R.string.no);
            params.positiveListener = new ConfirmDialogClickListener(this, params, 0);
            TextDialog.showDialog(this, params);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected final void onDestroy() {
        // Removes this activity from the shared editor's listeners, so callbacks after destruction
        // do not touch its views.
        super.onDestroy();
        AudioEditor.getInstance().removeListener(this);
    }
}
