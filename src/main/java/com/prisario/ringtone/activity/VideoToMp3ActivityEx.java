/*
 * Subclass of the library's video-to-MP3 screen. It applies the app's chosen language at context
 * attach, content setup, configuration change, resume and destroy, and it sets its own toolbar
 * title. When conversion finishes it sets progress to 100, marks the save as successful, starts a
 * media scan of the result file and posts DelayedUiRunnable 500 ms later. The static helpers build
 * the launch intent that SelectVideoActivity uses.
 */
package com.prisario.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;

import util.AppConfig;
import app.util.MainThreadExecutor;
import com.prisario.ffmpegtrimlib.view.VideoToMp3Activity;
import app.language.LanguageHelper;

import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public class VideoToMp3ActivityEx extends VideoToMp3Activity {
    @Override
    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(LanguageHelper.wrapContext(context));
    }

    @Override
    public final void setContentViewEx() {
        int languageIndex = LanguageHelper.languageIndex;
        boolean enabled = AppConfig.enabled;
        // The locale is applied to both the activity and the application before the superclass
        // builds its content.
        LanguageHelper.applyLocale(this);
        LanguageHelper.applyLocale(getApplication());
        super.setContentViewEx();
    }

    @Override
    protected final void initUI() {
        super.initUI();
        toolbar.setTitle(R.string.video_to_mp3);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LanguageHelper.onConfigChanged(this, configuration);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        LanguageHelper.onDestroy(this);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        LanguageHelper.onResume(this);
    }

    @Override
    public final void setOperationFinish() {
        setOperationProgress(100);
        isSaveSuccessful = true;
        showResultActivity();
        MainThreadExecutor.getInstance().postDelayed(new DelayedUiRunnable(this, 2), 500L);
    }

    @Override
    public final void showResultActivity() {
        // Passing null MIME types lets the scanner work out the type from the file extension;
        // MediaScanListener gets the callback when the scan completes.
        MediaScannerConnection.scanFile(this, new String[]{mResultPath}, null, new MediaScanListener(this));
    }

    @Override
    protected final void requestPermissions() {
    }

    /**
     * str is the source video path, str2 the output path and j the source duration. The source is
     * wrapped in a one-element list under "origin_path_list".
     */
    public static Intent getIntent(Context context, String str, String str2, long j) {
        Intent intent = new Intent(context, VideoToMp3ActivityEx.class);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(str);
        intent.putStringArrayListExtra("origin_path_list", arrayList);
        intent.putExtra("result_path", str2);
        intent.putExtra("origin_total_time", j);
        return intent;
    }

    public static void openVideoToMp3(Context context, String str, String str2, long j) {
        context.startActivity(getIntent(context, str, str2, j));
    }
}
