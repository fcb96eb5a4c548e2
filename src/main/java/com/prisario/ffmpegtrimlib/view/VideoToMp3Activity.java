/*
 * Converts a video's audio into an MP3 on a background thread while the inherited overlay shows
 * progress. onCreate reads the paths and duration from the intent and finishes at once if a path
 * is missing. Otherwise it builds the screen, asks for read permission and starts the worker. The
 * worker feeds decoded chunks to the encoder and posts progress to the UI thread, and a volatile
 * flag set by cancel or destroy stops its loop. On success the file goes to the media scanner; on
 * failure or cancel the partial file is deleted.
 */
package com.prisario.ffmpegtrimlib.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prisario.audio.FFmpegAudio;

import java.io.File;
import java.util.ArrayList;

import tool.music.ringtonemaker.R;

/**
 * Extracts the audio track of a video into an MP3 (44.1 kHz stereo, 192 kbps) with progress.
 * Intent extras: "origin_path_list" (the video as the first entry), "result_path" (the MP3) and
 * "origin_total_time" (the video duration in ms).
 */
public class VideoToMp3Activity extends TrimActivity {
    private static final int SAMPLE_RATE = 44100;
    /**
     * Amount requested from the decoder per read; the buffer holds four bytes for each unit.
     */
    private static final int CHUNK = 4096;
    protected Toolbar toolbar;
    protected TextView infoView;
    protected String mSourcePath;
    public String mResultPath;
    /** Duration in ms: the video's at start, the MP3's once it is written. */
    public long mTotalTime;
    public boolean isSaveSuccessful;
    /**
     * Written on the UI thread and read by the worker, hence volatile so the loop sees the change.
     */
    private volatile boolean cancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<String> paths = intent.getStringArrayListExtra("origin_path_list");
        // Only the first entry of the list is used; a null or empty list leaves no source.
        mSourcePath = paths != null && !paths.isEmpty() ? paths.get(0) : null;
        mResultPath = intent.getStringExtra("result_path");
        mTotalTime = intent.getLongExtra("origin_total_time", 0);
        if (mSourcePath == null || mResultPath == null) {
            finish();
            return;
        }
        setContentViewEx();
        initUI();
        requestPermissions();
        startOperation();
    }

    /** Builds and sets the content view. */
    public void setContentViewEx() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        infoView = new TextView(this);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        infoView.setPadding(dp(16), dp(16), dp(16), dp(16));
        root.addView(infoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    protected void initUI() {
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Shows the source file name and, on the next line, the target path.
        infoView.setText(new File(mSourcePath).getName() + "\n\u2192 " + mResultPath);
    }

    /** Asks for read access to videos when it is missing. */
    protected void requestPermissions() {
        // From API 33 on, reading videos needs the per-media permission instead of the broad
        // storage one.
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_VIDEO" : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    /** Starts the extraction on a worker thread. */
    protected void startOperation() {
        showMergePopWindow();
        // Reset before the thread starts so an earlier cancel does not stop a new run.
        cancelled = false;
        new Thread(this::extract, "VideoToMp3").start();
    }

    private void extract() {
        FFmpegAudio.Decoder decoder = null;
        FFmpegAudio.Encoder encoder = null;
        boolean success = false;
        try {
            encoder = new FFmpegAudio.Encoder(mResultPath, 2, SAMPLE_RATE, 2, 192000);
            // The decoder converts to whatever rate the encoder reports, so both sides agree.
            decoder = new FFmpegAudio.Decoder(mSourcePath, encoder.getSampleRate(), 2);
            long duration = mTotalTime > 0 ? mTotalTime : decoder.getDuration();
            // Expected sum of the amounts read returns, e.g. 60000 ms at 44100 Hz gives 2,646,000.
            long total = duration * encoder.getSampleRate() / 1000;
            byte[] buffer = new byte[CHUNK * 4];
            long done = 0;
            int lastProgress = 0;
            int n;
            while (!cancelled && (n = decoder.read(buffer, CHUNK)) > 0) {
                encoder.write(buffer, n);
                done += n;
                // Capped at 99 so 100% appears only once the file is finished; halfway through the
                // example above, done is 1,323,000 and progress is 50. Only changes are posted, so
                // there is at most one post per percent.
                final int progress = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    runOnUiThread(() -> setOperationProgress(progress));
                }
            }
            // The run counts as a success only if it was not cancelled, produced some audio and
            // the decoder reports no error.
            if (!cancelled && done > 0 && decoder.getErrorCode() >= 0) {
                encoder.finish();
                // Replaces the intent's duration with the written length: 2,646,000 units at 44100
                // Hz gives 60000 ms.
                mTotalTime = done * 1000 / encoder.getSampleRate();
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both are closed whatever happened, and a file that did not finish is removed so no
            // partial MP3 is left.
            if (decoder != null) {
                decoder.close();
            }
            if (encoder != null) {
                encoder.close();
            }
            if (!success) {
                new File(mResultPath).delete();
            }
        }
        // A confirmed cancel has already finished the activity, so no result is shown.
        if (cancelled) {
            return;
        }
        final boolean result = success;
        runOnUiThread(() -> {
            // The activity may have gone away while the worker ran, and its views must not be
            // touched then.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (result) {
                setOperationFinish();
            } else {
                setOperationFailed();
            }
        });
    }

    public void setOperationProgress(int progress) {
        updateMergeProgress(progress);
    }

    /** The MP3 is written. */
    public void setOperationFinish() {
        setOperationProgress(100);
        isSaveSuccessful = true;
        showResultActivity();
        dismissMergePopWindow();
    }

    protected void setOperationFailed() {
        dismissMergePopWindow();
        Toast.makeText(this, R.string.convert_fail, Toast.LENGTH_SHORT).show();
        finish();
    }

    /** Adds the MP3 to the media store and closes. */
    public void showResultActivity() {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mResultPath}, null, null);
        finish();
    }

    @Override
    protected void onCancelOperation() {
        cancelled = true;
    }

    @Override
    protected void onDestroy() {
        // Stops the worker if the activity closes some other way, such as the system destroying
        // it.
        cancelled = true;
        super.onDestroy();
    }
}
