/*
 * Shows the progress of one merge or mix job and lets the user stop it or hand it to the
 * background queue. onCreate reads the sources, output name and path, type and MixerAttr from the
 * intent and builds a MergeTask from them. If MergeTaskManager has no tasks, this screen becomes
 * AudioMerger's listener and starts the task; otherwise it shows a waiting message. Merger
 * callbacks update the speed, the bar and the percent text. Success registers the output and opens
 * RingtoneSaveLaterActivity, and failure deletes it. Stop confirmations from StopMergeDialog
 * delete the partial file.
 */
package com.prisario.ringtonemaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.entity.AudioEntity;
import com.prisario.ringtonemaker.entity.MergeTask;
import com.prisario.ringtonemaker.entity.MixerAttr;
import com.prisario.ringtonemaker.view.AudioMergerSeekBar;
import com.lb.library.AndroidUtil;
import com.lb.library.ApplicationHolder;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogParams;
import com.lb.library.permission.PermissionUtil;
import com.lb.library.permission.SettingsDialogBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.module.common.CommonUtil;
import app.module.ringtone.callback.MergeListener;
import app.module.ringtone.dialog.StopMergeDialog;
import app.module.ringtone.dialog.StopMergeListener;
import app.module.ringtone.manager.AudioQuery;
import app.module.ringtone.manager.MergeTaskManager;
import app.module.ringtone.util.ActivityCollector;
import app.module.ringtone.util.AudioFileManager;
import app.module.ringtone.util.AudioMerger;
import tool.music.ringtonemaker.R;

public class AudioFileMergerActivity extends BaseActivity
        implements
        View.OnClickListener,
        MergeListener,
        StopMergeListener {

    /**
     * onPermissionsGranted checks for this permission.
     */
    private static final String[] permissions = new String[]{
            "android.permission.GET_TASKS"
    };

    /**
     * The back button and the back key share this timestamp, so a tap on one also blocks the other
     * for one second.
     */
    private long lastClickTime;
    private String mergedFileName;
    private String mergedFilePath;
    private AudioMergerSeekBar progressBar;
    private TextView progressText;
    private TextView audioFileNameText;
    private TextView mergerRateText;
    /**
     * Together with artistNames, these are parallel lists: index i of each refers to the same
     * non-null source entry.
     */
    private List<String> filePaths = new ArrayList<String>();
    private List<String> artistNames = new ArrayList<String>();
    private long totalSize;
    private long mergedDuration;
    private List<AudioEntity> audioList;
    private int audioType;
    private MixerAttr mixerAttr;
    private LinearLayout progressLayout;
    private TextView waitText;
    private boolean isMovedToBack;
    private MergeTask taskEntity;

    @Override
    public void onStopConfirmed() {
        // At 100% the output is complete, so the stop request is refused with a toast and the file
        // is kept.
        if (progressBar.getMergeProgress() >= 100) {
            ToastUtil.show(this, 1, getString(R.string.merger_finish_tip));
            return;
        }
        // The partial output is deleted before the merger, if this screen started it, is cancelled
        // and the screen closes.
        AudioFileManager.getInstance().deleteFile(mergedFilePath);
        if (waitText.getVisibility() != View.VISIBLE) {
            AudioMerger.getInstance().cancel();
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onMergeSuccess() {
        // The bar is forced to 100 before leaving. The output is registered with totalSize, which
        // holds the summed source sizes for type 2 and the mixer size otherwise.
        progressBar.setMergeProgress(100);
        progressText.setText("100%");
        Toast.makeText(this, R.string.merger_success, Toast.LENGTH_SHORT).show();
        AudioFileManager.getInstance().addFile(3, mergedFileName, mergedFilePath, totalSize);
        // The entity looked up from the new file's path goes to the save screen as the "music"
        // extra.
        AudioEntity entity = AudioQuery.queryAudio(this, mergedFilePath);
        Intent intent = new Intent(AudioFileMergerActivity.this, RingtoneSaveLaterActivity.class);
        intent.putExtra("music", entity);
        startActivity(intent);
        AndroidUtil.end(this);
    }

    @Override
    public void onMergeFailed() {
        AudioFileManager.getInstance().deleteFile(mergedFilePath);
        AudioMerger.getInstance().cancel();
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the back button and moveToBack are handled; clicks on any other view are ignored.
        if (viewId != R.id.audiomerger_back) {
            if (viewId != R.id.moveToBack) {
                return;
            }

            MergeTaskManager wTaskManager = MergeTaskManager.getInstance();
            // The limit is checked before the task is added. With five tasks queued this one
            // becomes the sixth; with six queued it is refused.
            if (wTaskManager.getTaskCount() > 5) {
                ToastUtil.show(this, 1, getString(R.string.backTask_range));
                return;
            }

            AudioMerger meTaskManager = AudioMerger.getInstance();
            if (meTaskManager == null) {
                throw null;
            }

            // Continue the merge as a background task
            isMovedToBack = true;
            // Once the flag is set, onResume shows the last-task tip.
            taskEntity.inBackground = true;

            MergeTaskManager taskManager = MergeTaskManager.getInstance();
            taskManager.addTask(taskEntity);

            // The count includes the task just added, so the manager is attached only when this
            // task is the first one.
            if (taskManager.getTaskCount() <= 1) {
                taskManager.attach(ApplicationHolder.getInstance().getApplication());
            }
            // The first broadcast depends on the type: 2 sends the _a action and any other type
            // sends _b. The _c action is always sent as well.
            CommonUtil.sendBroadcast(this, audioType == 2 ? "receiver_action_finish_a" : "receiver_action_finish_b");
            CommonUtil.sendBroadcast(this, "receiver_action_finish_c");


            ToastUtil.show(AudioFileMergerActivity.this, 1, getString(R.string.backTask));
            AndroidUtil.end(AudioFileMergerActivity.this);
            return;
        } else {
            // Taps within 1000 ms of the last one are ignored. For example, a second tap 600 ms
            // later does nothing.
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            } else {
                lastClickTime = System.currentTimeMillis();
                StopMergeDialog.newInstance(this).show(u(), null);
                return;
            }
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audiofile_merger_layout);

        ActivityCollector.getInstance().add(this);

        findViewById(R.id.audiomerger_back).setOnClickListener(this);

        audioFileNameText = (TextView) findViewById(R.id.audioFileName);
        mergerRateText = (TextView) findViewById(R.id.mergerRate);
        progressBar = (AudioMergerSeekBar) findViewById(R.id.mergerProgress);
        progressText = (TextView) findViewById(R.id.tv_progress);

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        waitText = (TextView) findViewById(R.id.waitText);

        findViewById(R.id.moveToBack).setOnClickListener(this);

        Intent intent = getIntent();
        // Defaults to type 2 when the intent has no "AUDIO" extra.
        audioType = intent.getIntExtra("AUDIO", 2);
        // The list must be present, because the loop below calls size() on it.
        audioList = (List) getIntent().getSerializableExtra("audio_merger");
        mixerAttr = (MixerAttr) getIntent().getSerializableExtra("audio_mixer_attr");
        mergedFileName = getIntent().getStringExtra("merger_file_name");
        mergedFilePath = getIntent().getStringExtra("merger_file_path");
        audioFileNameText.setText(mergedFileName + ".mp3");


        // Null entries are skipped, and a missing artist is stored as "<unknown>" so both lists
        // stay the same length.
        AudioEntity entity;
        int i = 0;
        while (true) {
            if (i >= audioList.size())
                break;
            entity = audioList.get(i);
            if (entity != null) {
                filePaths.add(entity.getPath());
                String artist = entity.getArtist();
                artist = artist == null ? "<unknown>" : artist;
                artistNames.add(artist);
                mergedDuration += entity.getDuration();
                totalSize += entity.getSize();
            }
            i += 1;
        }
        taskEntity = new MergeTask();
        taskEntity.name = mergedFileName;
        taskEntity.path = mergedFilePath;
        // The task id is the last three digits of the current time
        String currentTime = String.valueOf(System.currentTimeMillis());
        // For example, a time ending in ...04567 gives the substring "567", so ids fall between 0
        // and 999.
        taskEntity.id = Integer.parseInt(currentTime.substring(currentTime.length() - 3, currentTime.length()));
        taskEntity.paths = filePaths;
        taskEntity.artists = artistNames;
        MergeTask task = taskEntity;
        task.type = audioType;
        // Type 2 uses the summed source sizes. For other types, a present MixerAttr supplies the
        // size and also replaces totalSize, and the task always carries mixerAttr, even when it is
        // null.
        if (task.type == 2) {
            task.size = totalSize;
        } else {
            if (mixerAttr != null) {
                taskEntity.size = mixerAttr.size;
                totalSize = taskEntity.size;
            }
            taskEntity.mixerAttr = mixerAttr;
        }

        // Only an empty queue starts the merger here. Otherwise the progress views are hidden and
        // the wait text shows the current task count.
        if (MergeTaskManager.getInstance().getTaskCount() == 0) {
            AudioMerger.getInstance().setListener(this);
            AudioMerger.getInstance().start(taskEntity);
        } else {
            AudioMerger meTaskManager = AudioMerger.getInstance();
            if (meTaskManager == null) {
                throw null;
            }

            progressLayout.setVisibility(View.GONE);
            waitText.setVisibility(View.VISIBLE);
            waitText.setText(getString(R.string.task_tip, MergeTaskManager.getInstance().getTaskCount()));
            ((TextView) findViewById(R.id.main_title)).setText(R.string.wait);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isMovedToBack) {
            return;
        }
        ToastUtil.show(AudioFileMergerActivity.this, 1, getResources().getString(R.string.last_taskTip));
    }

    public AudioFileMergerActivity() {
        DecimalFormat decimalformat = new DecimalFormat("0.## ");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        DialogParams params = CommonUtil.createDialogParams(this);
        params.message = getResources().getString(R.string.permissions_storage_msg);

        SettingsDialogBuilder builder = new SettingsDialogBuilder(this);
        builder.setDialogParams(params);
        builder.setRequestCode(12406);
        builder.build().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        // Runs the denied path again if the permissions are still missing after a grant.
        if (!PermissionUtil.hasPermissions(this, permissions)) {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onMergeSpeed(int updatedSpeed) {
        // Integer division truncates, so 25600 becomes "25KB/s".
        mergerRateText.setText(updatedSpeed / 1000 + "KB/s");
    }

    @Override
    public void onMergeProgress(int mergeProgress) {
        progressBar.setMergeProgress(mergeProgress);
        progressText.setText(mergeProgress + "%");
    }

    @Override
    protected void onActivityResult(int i, int ii, Intent intent) {
        super.onActivityResult(i, ii, intent);
    }

    @Override
    public void onBackPressed() {
        // Uses the same one-second debounce as the back button before opening the stop dialog.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        StopMergeDialog.newInstance(this).show(u(), null);
    }
}
