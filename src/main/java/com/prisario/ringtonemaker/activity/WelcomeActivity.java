/*
 * Splash entry screen that gates the app behind privacy consent and storage permissions, then
 * hands off to MainActivity. onCreate sets up cutout drawing, reads the start_activity extra and
 * ends at once when this activity is not the task root. Otherwise it shows the privacy view or
 * requests storage permissions. Granted permissions, whether from the permission callback or after
 * the settings screen, lead to scheduleEntry. scheduleEntry loads startup data and posts a delayed
 * message whose handler calls startMainActivity, which forwards launch extras and ends this
 * screen.
 */
package com.prisario.ringtonemaker.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.adv.AdvManager;
import com.prisario.adv.request.RequestOptions;
import com.prisario.privacy.PrivacyHelper;
import com.prisario.privacy.PrivacyPolicyView;
import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.dialog.DialogParams;
import com.lb.library.permission.PermissionRequestBuilder;
import com.lb.library.permission.PermissionUtil;
import com.lb.library.permission.SettingsDialogBuilder;

import app.core.dialog.DialogStyle;
import app.core.module.data.StartupLoader;
import app.core.module.util.AppStatus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import tool.music.ringtonemaker.R;

public class WelcomeActivity extends BaseActivity
{

    /**
     * Copied from the launching intent's start_activity extra in onCreate and passed on unchanged
     * to MainActivity; when true, RequestOptions is also enabled before anything else runs.
     */
    boolean startActivityFlag ;
    /**
     * Entry needs both storage permissions: every permission check here tests the whole array, so
     * holding only one of them counts as missing.
     */
    private static final String[] storagePermissions = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // msg.obj is always the WeakReference that scheduleEntry wraps around this activity;
            // if the reference has been cleared, no navigation happens.
            WelcomeActivity activity = (WelcomeActivity) ((WeakReference<?>) msg.obj).get();
            if (activity != null)
            {
                activity.startMainActivity();
            }
        }
    };

    private void startMainActivity()
    {
        Context applicationContext = getApplicationContext();
        AdvManager.getInstance().init(applicationContext);
        FirebaseAnalytics.getInstance(this);
        // Drops any other pending entry message. scheduleEntry can be reached from more than one
        // callback, and a second message would start MainActivity again.
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("start_activity", startActivityFlag);
        // The action and notify_id (default 0 when absent) are copied from the intent that opened
        // this screen, so MainActivity sees the same launch context.
        intent.setAction(getIntent().getAction());
        intent.putExtra("notify_id", getIntent().getIntExtra("notify_id", 0));
        startActivity(intent);
        AndroidUtil.end(this);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // 让图标绘制到刘海屏缺口位置
        int sdkInt = Build.VERSION.SDK_INT;
        // On P and later the public cutout mode lets the window extend into short-edge cutouts. On
        // O to O_MR1, only devices whose manufacturer string matches are handled, through a vendor
        // class loaded by reflection.
        if (sdkInt >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        } else if (sdkInt >= Build.VERSION_CODES.O) {
            String manufacturer = Build.MANUFACTURER;
            boolean isHua = manufacturer != null && manufacturer.toLowerCase().contains("huawei");
            if (isHua) {
                Window window = getWindow();
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    try {
                        // Any failure in the reflective path, such as the class or method being
                        // absent, is caught and only logged, so startup continues without the
                        // extra flag.
                        Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                        Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
                        Object layoutParamsExObj = con.newInstance(lp);
                        Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
                        method.invoke(layoutParamsExObj, 0x00010000);
                    } catch (Exception e) {
                        Log.e("test", "other Exception");
                    }
                }
            }
        }

        Intent intent = getIntent() ;
        startActivityFlag = intent.getBooleanExtra("start_activity",false) ;

        if (startActivityFlag)
        {
            AdvManager.getInstance();
            RequestOptions.setEnabled(true);
        }

        AppStatus.setStarting(false);

        // When other activities already sit beneath this one in the task, the screen just ends
        // instead of repeating the privacy and permission flow.
        if (!isTaskRoot())
        {
            AndroidUtil.end(this);
            return;
        }
        // The privacy view comes first when PrivacyHelper reports it is needed; the storage
        // request runs directly from here only when it is not.
        if (PrivacyHelper.needShow(this))
        {
            ViewGroup privacyLayout = findViewById(R.id.privacy_layout);
            int color = getResources().getColor(R.color.color_theme);
            PrivacyResultListener listener = new PrivacyResultListener(this);
            PrivacyPolicyView policyDialog = new PrivacyPolicyView(this, privacyLayout, false, color);
            policyDialog.setListener(listener);
            policyDialog.show();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Loads startup data synchronously, then delays entry so the splash lasts at least 1500 ms in
     * total. A 400 ms load gives a 1100 ms delay, while a 2000 ms load gives max(0, -500) = 0 and
     * enters at once.
     */
    private void scheduleEntry() {
        long now = SystemClock.elapsedRealtime();
        StartupLoader.getInstance().load(this);
        long doneMinTime = Math.max(0, 1500 - (SystemClock.elapsedRealtime() - now));
        handler.sendMessageDelayed(handler.obtainMessage(0, new WeakReference<>(this)), doneMinTime);
    }

    public void requestStoragePermission() {
        // With permissions already held it goes straight to scheduleEntry; otherwise the outcome
        // arrives later through onPermissionsGranted or onPermissionsDenied.
        if (!PermissionUtil.hasPermissions(this, storagePermissions)) {
            //Requesting the permission
            PermissionRequestBuilder permissionRequest = new PermissionRequestBuilder(this, 12306,
                    storagePermissions);
            permissionRequest.setDialogParams(DialogStyle.createParams(this));
            PermissionUtil.request(
                    permissionRequest.build());
        } else {
            scheduleEntry();
        }
    }

    /**
     * A denial does not end the screen; it opens a settings dialog with the same request code
     * 12306, and the return from it is handled in onActivityResult.
     */
    @Override public void onPermissionsDenied(int requestCode, List perms)
    {
        DialogParams dialogConfig = DialogStyle.createParams(this);
        dialogConfig.message = getResources().getString(R.string.permissions_storage_msg);
        SettingsDialogBuilder storageDialog = new SettingsDialogBuilder(this);
        storageDialog.setDialogParams(dialogConfig);
        storageDialog.setRequestCode(12306);
        storageDialog.build().show();
    }

    @Override public void onPermissionsGranted(int requestCode, List perms)
    {
        // Permissions are checked again as a whole, because the callback may report only part of
        // the array as granted.
        if (!PermissionUtil.hasPermissions(this, storagePermissions))
        {
            onPermissionsDenied(requestCode, perms);
        } else {
            scheduleEntry();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 12306:
                // After the settings screen returns, missing permissions end the activity rather
                // than asking again; if they are now held, entry continues.
                if (!PermissionUtil.hasPermissions(this, storagePermissions))
                {
                    AndroidUtil.end(this);
                } else {
                    scheduleEntry();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing pending messages keeps a delayed entry message from starting MainActivity after
        // this activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
