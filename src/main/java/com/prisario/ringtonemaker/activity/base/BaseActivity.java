/*
 * Shared base for the app's activities. Each instance enters MyApplication.activities and
 * registers a FinishReceiver in onCreate, and onDestroy removes both. Lifecycle steps are also
 * forwarded to ConfigurationHelper, AppStatus, ActivityTracker and RestartHelper. Runtime
 * permission results are passed to PermissionUtil along with this activity, which implements
 * PermissionCallbacks; those two callbacks are empty here for subclasses to override.
 */
package com.prisario.ringtonemaker.activity.base;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.lb.library.permission.PermissionCallbacks;
import com.lb.library.permission.PermissionUtil;

import app.core.config.ConfigurationHelper;
import app.core.module.callback.StateListener;
import app.core.module.data.PlaybackManager;
import app.core.module.util.ActivityTracker;
import app.core.module.util.AppStatus;
import app.core.module.util.RestartHelper;

import java.util.List;

/**
 * base activity
 */
public class BaseActivity extends AppCompatActivity implements PermissionCallbacks, StateListener
{
    private FinishReceiver finishReceiver;
    static {
        // Runs once when the class loads, before any subclass inflates a layout, so AppCompat can
        // load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Resources are re-applied only when the helper reports the new configuration needs it,
        // and this happens before the framework's own handling in super.
        if (ConfigurationHelper.needsUpdate(newConfig))
        {
            ConfigurationHelper.apply(getResources(), newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onDestroy undoes both this add and the receiver registration below, which keeps the
        // shared list and the receivers paired with live activities.
        MyApplication.activities.add(this);
        ConfigurationHelper.onActivityCreated(this);
        finishReceiver = new FinishReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_action_finish_a");
        intentFilter.addAction("receiver_action_finish_b");
        intentFilter.addAction("receiver_action_finish_c");
        intentFilter.addAction("receiver_action_finish_d");
        // The receiver listens for four finish actions and stays registered until onDestroy
        // unregisters it.
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        getDelegate().setContentView(layoutResID);
        // After inflating through the AppCompat delegate, KitKat and later get a translucent
        // status bar so content can draw beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    protected void onLayoutReady()
    {
    }

    @Override public void onPermissionsDenied(int requestCode, List perms)
    {

    }

    @Override public void onPermissionsGranted(int requestCode, List perms)
    {

    }

    @Override
    public void onStateChanged(boolean free) {
        // Playback is stopped only when it is active and the new state is not free; a free state
        // leaves it running.
        if (PlaybackManager.getInstance().isActive() && !free )
        {
            PlaybackManager.getInstance().stop();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        MyApplication.activities.remove(this);
        unregisterReceiver(finishReceiver);
        ConfigurationHelper.onActivityDestroyed(this);
        // Marks the app inactive each time an activity is destroyed; the onResume of whichever
        // activity comes next sets it back to false.
        AppStatus.setInactive(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        RestartHelper.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on each resume, so the media observer is registered whenever an activity of this
        // app comes to the foreground.
        MyApplication.registerObserver();
        AppStatus.setInactive(false);
        ActivityTracker.getInstance().onResume(this);
        ConfigurationHelper.onActivityResumed(this);
    }
}
