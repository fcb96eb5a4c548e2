/*
 * Records audio through a Recorder that reports back via RecorderListener callbacks: state changes
 * toggle the start and stop buttons and refresh a RecordNotifier, and elapsed-time ticks update
 * the minute and second text fields. The start button first checks the record-audio permission; a
 * denial leads to a settings dialog whose result returns through onActivityResult under the same
 * request code 12306. A saved-file callback opens a save dialog, while back during states 1 or 2
 * pauses the recorder and asks whether to discard.
 */
package com.prisario.ringtonemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.lb.library.StatusBarUtil;
import com.lb.library.UiUtil;
import com.lb.library.dialog.DialogParams;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequestBuilder;
import com.lb.library.permission.SettingsDialogBuilder;

import java.util.List;

import app.base.common.DialogHelper;
import app.base.ringtone.dialog.ConfirmDialog;
import app.base.ringtone.dialog.SaveRecordDialog;
import app.base.ringtone.record.RecordNotifier;
import app.base.ringtone.record.Recorder;
import app.base.ringtone.record.RecorderListener;
import app.base.ringtone.util.StartupPromptHelper;
import tool.music.ringtonemaker.R;

/**
 * 我的录音
 *
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener, RecorderListener {
    /**
     * The only permission checked before recording and after the settings dialog returns.
     */
    private static final String[] PERMISSIONS = new String[]{"android.permission.RECORD_AUDIO"};
    private TextView minuteText;
    private TextView secondText;
    Recorder recorder;
    ImageView startButton;
    ImageView stopButton;
    ImageView markView;
    RecordNotifier recordHelper;
    /**
     * Holds the last non-zero elapsed time reported by the recorder; reset to 0 by
     * resetRecordView.
     */
    long recordedTime;
    boolean allowCancel = true;

    @Override
    public void onRecordSaved(Recorder rec, String filename) {
        if (filename != null) {
            allowCancel = true;
            SaveRecordDialog saveDialogFragment = new SaveRecordDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("canceldialog", false);
            saveDialogFragment.setArguments(bundle);
            saveDialogFragment.setSaveListener(new RecordSaveCallback(this, this, filename));
            saveDialogFragment.show(getSupportFragmentManager(), null);
            saveDialogFragment.setCancelListener(new RecordDialogCallback(this));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List list) {
        if (PermissionHelper.hasPermissions(this, PERMISSIONS)) {
            UiUtil.showToast(this, 1, getResources().getString(R.string.permission_message_successfully));
            return;
        }
        onPermissionsDenied(requestCode, list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 12306, the code given to the settings dialog, are handled;
        // on success recording starts at once.
        if (requestCode != 12306) {
            return;
        }
        if (PermissionHelper.hasPermissions(this, PERMISSIONS)) {
            UiUtil.showToast(this, 1, getResources().getString(R.string.permission_message_successfully));
            recorder.start();
            return;
        }
        // Still no permission, so the activity goes back through onBackPressed.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In states 1 and 2 back does not leave; the recorder is paused, the mark hidden, and a
        // discard confirmation shown instead.
        if (recorder.getState() != 1 && recorder.getState() != 2) {
            super.onBackPressed();
        } else {
            recorder.pause();
            markView.setVisibility(View.GONE);
            startButton.setSelected(false);
            String title = getResources().getString(R.string.recording_discard);
            ConfirmDialog discardDialog = new ConfirmDialog();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            discardDialog.setArguments(bundle);
            discardDialog.setConfirmListener(new RecordDiscardCallback(this));
            discardDialog.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Returns the timer display to "00:00" and re-enables start while disabling stop.
     */
    public void resetRecordView() {
        minuteText.setText("00");
        secondText.setText("00");
        recordedTime = 0;
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List list) {
        DialogParams params = DialogHelper.createDialogParams(this);
        params.message = getResources().getString(R.string.permissions_record_msg);
        SettingsDialogBuilder settingsBuilder = new SettingsDialogBuilder(this);
        settingsBuilder.setDialogParams(params);
        settingsBuilder.setRequestCode(12306);
        settingsBuilder.build().show();
    }

    /**
     * State 0 clears the time and cancels the notifier; states 1 to 3 push the current formatted
     * time to the notifier. Start is drawn selected only in state 1, and stop is enabled only in
     * states 1 and 2.
     */
    public void onStateChanged(Recorder rec, int i) {
        switch (i) {
            case 0:
                onTimeChanged(rec, 0L);
                recordHelper.cancel();
                startButton.setSelected(false);
                stopButton.setEnabled(false);
                return;
            case 1:
                recordHelper.update(this, i, formatTime());
                startButton.setSelected(true);
                stopButton.setEnabled(true);
                return;
            case 2:
                recordHelper.update(this, i, formatTime());
                startButton.setSelected(false);
                stopButton.setEnabled(true);
                return;
            case 3:
                stopButton.setEnabled(false);
                startButton.setSelected(false);
                recordHelper.update(this, i, formatTime());
                return;
            default:
                return;
        }
    }

    @Override
    public void onTimeChanged(Recorder rec, long ms) {
        if (ms != 0) {
            recordedTime = ms;
        }
        ms /= 1000;
        int minute = (int) (ms / 60);
        int second = (int) (ms % 60);
        minuteText.setText(minute >= 10 ? String.valueOf(minute) : "0" + minute);
        secondText.setText(second >= 10 ? String.valueOf(second) : "0" + second);
        recordHelper.update(this, recorder.getState(), formatTime());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_start:
                // Without the permission a request is started under code 12306 instead of
                // recording; with it, state 1 pauses and any other state starts.
                if (!PermissionHelper.hasPermissions(this, PERMISSIONS)) {
                    DialogParams params = DialogHelper.createDialogParams(this);
                    params.message = getResources().getString(R.string.permissions_record_msg);
                    PermissionRequestBuilder request = new PermissionRequestBuilder(this, 12306, PERMISSIONS);
                    request.setDialogParams(params);
                    PermissionHelper.requestPermissions(request.build());
                    return;
                } else if (recorder.getState() == 1) {
                    recorder.pause();
                    return;
                } else {
                    recorder.start();
                    return;
                }
            case R.id.record_stop:
                recorder.stop();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        StatusBarUtil.applyStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.record);
        toolbar.setNavigationOnClickListener(new RecordBackClickListener(this));
        markView = (ImageView) findViewById(R.id.record_mark);
        minuteText = (TextView) findViewById(R.id.record_minute);
        secondText = (TextView) findViewById(R.id.record_second);
        startButton = (ImageView) findViewById(R.id.record_start);
        stopButton = (ImageView) findViewById(R.id.record_stop);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        // The listener is attached before the initial onStateChanged call, which syncs the buttons
        // and notifier with the new recorder's state.
        recorder = new Recorder();
        recorder.setListener(this);
        recordHelper = new RecordNotifier();
        onStateChanged(recorder, recorder.getState());
        if (savedInstanceState == null) {
            StartupPromptHelper.show(this, false);
        }
    }

    @Override
    protected void onDestroy() {
        // The recorder is released only when recordHelper exists, and both are created together in
        // onCreate.
        if (recordHelper != null) {
            recordHelper.cancel();
            recorder.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to PermissionHelper, which calls back into onPermissionsGranted or
        // onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Builds the "MM:SS" text from the two display fields, so it reflects the last value
     * onTimeChanged wrote.
     */
    public String formatTime() {
        return minuteText.getText() + ":" + secondText.getText();
    }
}
