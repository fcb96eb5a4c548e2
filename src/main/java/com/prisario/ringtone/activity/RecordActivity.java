/*
 * Drives a voice recording screen through the shared AudioEditor. The start/pause button opens and
 * starts a recording, or, once one is started, finishes it if it has run at least 1000 ms; the
 * record_stop button toggles pause and resume. Discard and back both pause and ask for
 * confirmation in a dialog. Editor callbacks draw the waveform and elapsed time (onRecordData) and
 * store the finished audio and open its preview (onRecordSaved). The one main-thread Handler holds
 * the pending UI updates and is cleared before each pause, discard, new data batch and on destroy.
 */
package com.prisario.ringtone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.model.soundclip.RecordWaveView;

import app.alertfactory.RingtoneHelper;
import data.AudioRepository2;
import app.dialog.TextDialog;
import app.dialog.TextDialogParams;
import app.editor.AudioEditor;
import app.editor.EditorListener;
import app.editor.EventBus;
import app.ringtone.util.AdManager;
import app.ringtone.util.RingtoneUtils;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import tool.music.ringtonemaker.R;

public class RecordActivity extends BaseActivity implements View.OnClickListener, EditorListener {
    static final String[] audioPermissions = {"android.permission.RECORD_AUDIO"};
    ImageView startPauseButton;
    TextView durationView;
    MotionLayout motionLayout;
    Handler handler;
    int elapsedTicks = 0;
    boolean recording = false;
    int elapsedMillis = 0;
    private ImageView stopButton;
    private ImageView discardButton;
    private RecordWaveView waveView;

    /**
     * Sets the same height on status_bar_space in both the record_start and record_end constraint
     * sets, so the motion transition keeps that space unchanged; state is passed as that height.
     */
    static void applyLayoutState(RecordActivity activity, int state) {
        androidx.constraintlayout.widget.ConstraintSet recordStart = activity.motionLayout.getConstraintSet(R.id.record_start);
        recordStart.constrainHeight(R.id.status_bar_space, state);
        recordStart.applyTo(activity.motionLayout);
        androidx.constraintlayout.widget.ConstraintSet recordEnd = activity.motionLayout.getConstraintSet(R.id.record_end);
        recordEnd.constrainHeight(R.id.status_bar_space, state);
        recordEnd.applyTo(activity.motionLayout);
    }

    @Override
    protected final void initViews(View view, Bundle savedInstanceState) {
        // Posted, so it runs on the main thread after the current setup pass rather than inline.
        findViewById(R.id.status_bar_space).post(new RecordTopInsetRunnable(this, view));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.record);
        toolbar.setNavigationOnClickListener(new NavigationClickListener2(this));
        this.motionLayout = findViewById(R.id.motionLayout);
        durationView = findViewById(R.id.record_duration);
        startPauseButton = findViewById(R.id.record_start_pause);
        stopButton = findViewById(R.id.record_stop);
        discardButton = findViewById(R.id.record_discard);
        waveView = view.findViewById(R.id.soundWaveView);
        startPauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        // Enabled once a recording is opened and disabled again in onRecordSaved.
        stopButton.setEnabled(false);
        AudioEditor.getInstance().addListener(this);
        // The editor is a shared instance and may already be recording when this screen opens, so
        // the flag and button state are synced from it.
        setRecording(AudioEditor.getInstance().isRecording());
        // Bound to the main looper so the runnables posted from onRecordData run on the UI thread.
        this.handler = new Handler(getMainLooper());
        if (savedInstanceState == null) {
            AdManager.showFeaturesInterstitial(this);
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    public final void requestRecordPermission() {
        // When the system says no rationale should be shown, as after the user chose not to be
        // asked again, a settings dialog is built; otherwise an explanation dialog with OK and
        // cancel is shown.
        if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
            TextDialogParams builder = RingtoneHelper.createGiftConfig(this);
            builder.title = getString(R.string.permission_title); //标题
            builder.message = getString(R.string.permissions_contact_ask_again); //文本
            com.lb.library.permission.PermissionSettingsBuilder permissionRequest = new com.lb.library.permission.PermissionSettingsBuilder(this);
            permissionRequest.setDialogParams(builder);
            // Same request code as the direct permission request in onClick.
            permissionRequest.setRequestCode(12306);
            permissionRequest.build().show();
        } else {
            TextDialogParams builder = RingtoneHelper.createGiftConfig(this);
            builder.title = getString(R.string.permission_title); //标题
            builder.message = getString(R.string.permissions_contact_ask); //文本
            builder.positiveButtonText = getString(R.string.ok);
            builder.negativeButtonText = getString(R.string.cancel);
            builder.positiveListener = new PermissionRequestClickListener(this, builder);
            TextDialog.showDialog(this, builder);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_stop:
                // Nothing happens before a recording is started; after that, each tap pauses a
                // running recording or resumes a paused one.
                if (AudioEditor.getInstance().isStarted()) {
                    if (AudioEditor.getInstance().isRecording()) {
                        // Clears pending duration updates so the display stops advancing while
                        // paused.
                        handler.removeCallbacksAndMessages(null);
                        AudioEditor.getInstance().pause();
                    } else {
                        AudioEditor.getInstance().start();
                    }
                }
                break;
            case R.id.record_discard:
                // Ask if sure, then discard
                if (AudioEditor.getInstance().isStarted()) {
                    handler.removeCallbacksAndMessages(null);
                    // Records whether this tap paused the recording and is handed to the
                    // negative-button listener; the AtomicBoolean serves as a shared mutable
                    // holder.
                    AtomicBoolean recordingStopped = new AtomicBoolean(false);
                    if (AudioEditor.getInstance().isRecording()) {
                        AudioEditor.getInstance().pause();
                        recordingStopped.set(true);
                    }
                    TextDialogParams builder = RingtoneHelper.createGiftConfig(this);
                    builder.message = getString(R.string.recording_discard);
                    builder.positiveButtonText = getString(R.string.yes);
                    builder.negativeButtonText = getString(R.string.no);
                    builder.negativeListener = new RecordStopClickListener(this, builder, recordingStopped);
                    builder.positiveListener = new RecordResetClickListener(this, builder);
                    TextDialog.showDialog(this, builder);
                }
                break;
            case R.id.record_start_pause:
                if (!androidx.constraintlayout.widget.ActivityHelpers.hasPermissions(this, audioPermissions)) {
                    androidx.core.app.ActivityCompat.requestPermissions(this, audioPermissions, 12306);
                } else {
                    if (AudioEditor.getInstance().isStarted()) {
                        // Example: a recording of 800 ms only shows the too-short tip and keeps
                        // recording, while 1500 ms is finished through the editor.
                        if (AudioEditor.getInstance().getDuration() < 1000) {
                            //录音时间太短
                            ToastUtil.showToast(this, R.string.record_error_tip);
                        } else {
                            AudioEditor.getInstance().finish(this);
                        }
                    } else {
                        // open returns false when recording cannot begin; in that case nothing is
                        // started and a failure toast is shown.
                        if (AudioEditor.getInstance().open(this)) {
                            AudioEditor.getInstance().start();
                            stopButton.setEnabled(true);
                            motionLayout.transitionToEnd();
                            startPauseButton.setSelected(true);
                            // Posted so the width is read after layout; the duration view is then
                            // widened by 100 px.
                            durationView.post(() -> {
                                ViewGroup.LayoutParams lp = durationView.getLayoutParams();
                                lp.width = durationView.getWidth() + 100;
                                durationView.setLayoutParams(lp);
                            });
                        } else {
                            ToastUtil.showToast(this, R.string.open_record_failed);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public final void onRecordData(LinkedList data, int max, int currentTicks) {
        waveView.setWaveData(data, max);

        // Each data batch cancels the previous scheduled update and resets the counters from the
        // editor's reported time, so the display restarts from the latest value.
        handler.removeCallbacksAndMessages(null);
        elapsedTicks = 0;
        elapsedMillis = currentTicks;
        durationView.setText(RingtoneUtils.formatDurationHms(currentTicks));
        // Schedules DelayedUiRunnable 10 ms later on the main thread.
        handler.postDelayed(new DelayedUiRunnable(this, 1), 10L);
    }


    @Override
    public final void onRecordSaved(Audio audio) {
        // Puts the screen back to its idle state before the saved audio is added to the repository
        // and shown in AudioPreviewActivity.
        recording = false;
        handler.removeCallbacksAndMessages(null);
        startPauseButton.setSelected(false);
        stopButton.setEnabled(false);
        motionLayout.transitionToStart();
        AudioRepository2.getInstance().addAudio(audio);
        EventBus.getInstance().notifyMediaChanged();
        AudioPreviewActivity.start(this, audio);
    }

    @Override
    public final void setRecording(boolean recording) {
        this.recording = recording;
        // The record_stop button's selected state mirrors whether the editor is recording.
        stopButton.setSelected(recording);
    }

    @Override
    public final void checkPermission(int requestCode, ArrayList permissions) {
        // Re-asks through the dialog only if the record permission is still missing.
        if (!androidx.constraintlayout.widget.ActivityHelpers.hasPermissions(this, audioPermissions)) {
            requestRecordPermission();
        }
    }

    @Override
    public final void onBackPressed() {
        // While a recording is started, back does not leave: it pauses as discard does and shows
        // the same confirmation, with its own listener classes.
        if (AudioEditor.getInstance().isStarted()) {
            handler.removeCallbacksAndMessages(null);
            AtomicBoolean recordingStopped = new AtomicBoolean(false);
            if (AudioEditor.getInstance().isRecording()) {
                AudioEditor.getInstance().pause();
                recordingStopped.set(true);
            }
            TextDialogParams builder = RingtoneHelper.createGiftConfig(this);
            builder.message = getString(R.string.recording_discard);
            builder.positiveButtonText = getString(R.string.yes);
            builder.negativeButtonText = getString(R.string.no);
            builder.negativeListener = new RenderStopClickListener(this, builder, recordingStopped);
            builder.positiveListener = new RecordEndClickListener(this, builder);
            TextDialog.showDialog(this, builder);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Removes this listener and pending runnables so no editor callback or delayed update
        // touches this destroyed screen.
        AudioEditor.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
    }
}
