/*
 * Launch screen that blocks on media read permissions and then routes onward. initView either
 * starts a permission request or calls startLaunchTimer, and both permission result paths call
 * startLaunchTimer once access is granted. startLaunchTimer either starts ads and a loader thread
 * on first foregrounding, or queues a delayed message on the static handler. route forwards to a
 * requested target activity or shows the main interstitial. goToMain clears pending handler
 * messages before opening MainActivity.
 */
package com.prisario.ringtone.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.adv.AdvManager;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.permission.AppSettingsDialogBuilder;

import app.config.DeviceIds;
import app.alertfactory.RingtoneHelper;
import app.ringtone.util.AdManager;
import app.util.ActivityTracker;
import app.util.ToastUtil;
import app.util.WindowUtils;
import permission.PermissionRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public class WelcomeActivity extends BaseActivity {
    /**
     * Chosen once in the static block by API level, and used by both the checks and the requests.
     */
    private static String[] permissions;
    /**
     * Bound to the looper of the thread that initialises the class. Messages carry a WeakReference
     * so a queued message does not hold the activity strongly.
     */
    static Handler handler = new WelcomeHandler(Looper.myLooper());
    /**
     * Set to false once startLaunchTimer runs, after which back presses are ignored. Before that,
     * back works normally.
     */
    private boolean backEnabled = true;
    TextView skipView;

    @Override
    protected final boolean onPreInit(Bundle bundle) {
        // On API 28 and up, the window attributes pass through a helper and are reapplied. On API
        // 26 and 27, an extra flag is added by reflection for one manufacturer only, and any
        // failure there is just logged.
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                androidx.core.graphics.drawable.h_2.e(attributes);
                window.setAttributes(attributes);
            }
        } else if (Build.VERSION.SDK_INT >= 26) {
            if (Build.MANUFACTURER != null ? Build.MANUFACTURER.toLowerCase().contains("huawei") : false) {
                Window window2 = getWindow();
                if (window2 != null) {
                    WindowManager.LayoutParams attributes2 = window2.getAttributes();
                    try {
                        Class<?> cls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                        Object newInstance = cls.getConstructor(WindowManager.LayoutParams.class).newInstance(attributes2);
                        cls.getMethod("addHwFlags", Integer.TYPE).invoke(newInstance, 65536);
                    } catch (Exception e) {
                        Log.e("test", "other Exception");
                    }
                }
            }
        }
        return super.onPreInit(bundle);
    }

    @Override
    protected final void initView(View view, Bundle bundle) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 22) {
            window.getDecorView().setSystemUiVisibility(RingtoneHelper.bitwiseOr(window.getDecorView().getSystemUiVisibility(), 16));
            window.setNavigationBarColor(-1);
            if (Build.VERSION.SDK_INT >= 29) {
                WindowUtils.disableNavBarContrast(window);
            }
        }
        // A fresh launcher start while an existing task is running finishes this copy instead of
        // running the launch flow a second time.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory("android.intent.category.LAUNCHER") && "android.intent.action.MAIN".equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // hideEnterAd stays false when there is no intent or no such extra.
        boolean booleanExtra = false;
        Intent intent2 = getIntent();
        if (intent2 != null && intent2.getBooleanExtra("hideEnterAd", false)) {
            booleanExtra = true;
        }
        // Make sure the ad manager instance exists
        AdvManager.getInstance();
        DeviceIds.setHideEnterAd(booleanExtra);
        this.skipView = (TextView) findViewById(R.id.welcome_skip);
        this.skipView.getPaint().setFlags(8);
        this.skipView.setVisibility(View.GONE);
        // Type 3 of BackClickListener goes straight to the main screen, and the skip view starts
        // hidden.
        this.skipView.setOnClickListener(new BackClickListener(this, 3));
        // Without the permissions, the request is started and the timer waits for one of the
        // result callbacks.
        if (!androidx.constraintlayout.widget.ActivityHelpers.hasPermissions(this, permissions)) {
            PermissionRequest build = new PermissionRequest(this, permissions, 12306);
            build.setConfig(RingtoneHelper.createGiftConfig(this));
            androidx.constraintlayout.widget.ActivityHelpers.runPermissionRequest(build.build());
            return;
        }
        startLaunchTimer();
    }

    public final void startLaunchTimer() {
        backEnabled = false;
        // On the first entry to the foreground, ads are initialised, the tracker is marked and a
        // loader thread takes over. Later entries only queue message 0 for 1.5 seconds ahead.
        if (!ActivityTracker.getInstance().isInForeground()) {
            getApplicationContext();
            AdManager.initAds(getApplicationContext());
            ActivityTracker.getInstance().markInForeground();
            new WelcomeLoadThread(this).start();
            return;
        }
        handler.sendMessageDelayed(handler.obtainMessage(0, new WeakReference(this)), 1500L);
    }

    static void route(WelcomeActivity welcomeActivity) {
        Intent intent = ToastUtil.copyIntent(welcomeActivity.getIntent());
        // A target class from the extras is started only when the redirect token matches or the
        // named activity is exported. Otherwise the normal interstitial path runs.
        String stringExtra = intent.getStringExtra("KEY_TARGET_CLASS_NAME");
        if (stringExtra != null && (BaseActivity.REDIRECT_TOKEN.equals(intent.getStringExtra("KEY_TARGET_TOKEN"))
                || isExportedActivity(welcomeActivity, stringExtra))) {
            intent.setClassName(welcomeActivity, stringExtra);
            welcomeActivity.startActivity(intent);
            AndroidUtil.end(welcomeActivity);
            return;
        }
        // Message 1 is queued 2 seconds ahead alongside the interstitial. The interstitial's
        // completion runs DispatchRunnable type 1 to reach the main screen, and goToMain then
        // clears any messages still queued.
        handler.sendMessageDelayed(handler.obtainMessage(1, new WeakReference(welcomeActivity)), 2000L);
        AdManager.showMainInterstitial(welcomeActivity, new DispatchRunnable(welcomeActivity, 1));
    }

    private static boolean isExportedActivity(WelcomeActivity welcomeActivity, String className) {
        try {
            // An unknown class name counts as not exported instead of throwing.
            return welcomeActivity.getPackageManager().getActivityInfo(new ComponentName(welcomeActivity, className), 0).exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static void goToMain(WelcomeActivity welcomeActivity) {
        // All pending messages are removed first, so none of them is handled for this screen after
        // it has handed off to MainActivity.
        handler.removeCallbacksAndMessages(null);
        Intent intent = ToastUtil.copyIntent(welcomeActivity.getIntent());
        intent.setClass(welcomeActivity, MainActivity.class);
        welcomeActivity.startActivity(intent);
        AndroidUtil.end(welcomeActivity);
    }

    @Override 
    protected final int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override 
    protected final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Code 12306 is shared by the permission request and the settings dialog. If the
        // permissions are still missing here, the screen closes.
        if (i == 12306) {
            if (androidx.constraintlayout.widget.ActivityHelpers.hasPermissions(this, permissions)) {
                startLaunchTimer();
            } else {
                finish();
            }
        }
    }

    @Override 
    public final void onBackPressed() {
        if (this.backEnabled) {
            super.onBackPressed();
        }
    }

    @Override 
    public final void onPermissionsResult(int i, ArrayList arrayList) {
        if (androidx.constraintlayout.widget.ActivityHelpers.hasPermissions(this, permissions)) {
            startLaunchTimer();
        } else if (android.support.v4.media.session.AppHelpers.sizeOf(arrayList) == permissions.length) {
            requestPermissions();
        }
    }

    @Override 
    public final void requestPermissions() {
        AppSettingsDialogBuilder builder = new AppSettingsDialogBuilder(this);
        builder.setConfig(RingtoneHelper.createGiftConfig(this));
        builder.setRequestCode(12306);
        builder.build().show();
    }

    static {
        // API 33 and up request the separate audio and video read permissions. Older versions
        // request external storage write and read.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO"};
        } else {
            permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        }
    }
}
