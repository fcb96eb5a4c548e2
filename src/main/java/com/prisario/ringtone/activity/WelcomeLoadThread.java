/*
 * Background start-up work for WelcomeActivity. It refreshes the theme and deletes old entries
 * from the Transcode cache folder. It then runs DataLoader's first-start initialize or its normal
 * load, and finally posts message 0 to WelcomeActivity's handler, delayed so at least 1500 ms pass
 * from the start of run.
 */
package com.prisario.ringtone.activity;

import android.os.SystemClock;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;

import app.ringtone.util.AppPreferences;
import app.theme.ThemeManager;
import app.util.FileUtils;

import data.DataLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

final class WelcomeLoadThread extends Thread {
    final WelcomeActivity activity;

    @Override
    public final void run() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        ThemeManager themeManager = ThemeManager.getInstance();
        this.activity.getApplicationContext();
        themeManager.refresh();
        // Cleanup failures are only printed, so start-up continues even if the folder cannot be
        // listed or an entry cannot be deleted.
        try {
            // Delete transcode files older than five days
            File[] listFiles = new File(AppHelpers.cacheFolder() + "Transcode/").listFiles();
            long time = new Date().getTime();
            if (listFiles != null) {
                for (File file : listFiles) {
                    // 432000000 ms is 5 × 24 × 3600 × 1000; any entry last modified earlier than
                    // that is removed.
                    if (time - file.lastModified() > 432000000L) {
                        FileUtils.deleteRecursively(file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first start runs initialize and clears the flag, and later starts run load instead,
        // so exactly one of the two runs per launch.
        boolean firstStart = AppPreferences.getInstance().getBoolean("preference_first_start", true);
        if (firstStart) {
            long currentTimeMillis = System.currentTimeMillis();
            DataLoader.getInstance().initialize();
            Log.d("TAG", "run111: " + (System.currentTimeMillis() - currentTimeMillis));
            AppPreferences.getInstance().putBoolean("preference_first_start", false);
        }
        if (!firstStart) {
            DataLoader.getInstance().load();
        }
        // The delay is 1500 ms minus the elapsed time, with a floor of 0: 400 ms of work gives
        // 1100 ms, and 2000 ms of work gives 0.
        WelcomeActivity.handler.sendMessageDelayed(WelcomeActivity.handler.obtainMessage(0, new WeakReference(this.activity)), Math.max(0L, 1500L - (SystemClock.elapsedRealtime() - elapsedRealtime)));
    }

    WelcomeLoadThread(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }
}
