/*
 * Process-wide setup: onCreate initialises the logging, holder and data singletons in a fixed
 * order, with debugging off and setup tracking disabled. The class also owns the static activities
 * list that BaseActivity fills and empties, and finishAll uses it to close every tracked activity.
 * It exposes matching register and unregister calls for the single MediaObserver. Application
 * configuration changes go to ConfigurationHelper before the framework sees them.
 */
package com.prisario.ringtonemaker.activity.base;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import app.core.config.ConfigurationHelper;
import app.core.module.data.DataManager;
import app.core.module.data.MediaConstants;
import app.core.module.data.MediaObserver;
import app.core.module.setup.ModuleSetup;
import app.core.module.util.CacheUtil;
import app.core.module.util.PreferenceUtil;
import app.core.module.util.ResourceUtil;

import com.prisario.ringtonemaker.mode.soundclip.SoundClipManager;
import com.lb.library.AndroidUtil;
import com.lb.library.ApplicationHolder;
import com.lb.library.LibraryFlags;
import com.lb.library.Logger;
import com.lb.library.setup.SetupManager;
import com.lb.library.setup.SetupOptions;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends MultiDexApplication
{

    public static boolean isDebugMode  ;

    /**
     * Raw list shared with BaseActivity: onCreate adds each activity and onDestroy removes it,
     * while finishAll drains it from the head.
     */
    public static List activities = new LinkedList(); //所有activity

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before ApplicationHolder.setDebug reads it, so the holder always receives false
        // here.
        LibraryFlags.debug = false;

        Logger.getInstance().setTag("RingtoneMaker");
        // Initialised early because registerObserver and unregisterObserver reach the
        // application's content resolver through this holder.
        ApplicationHolder.getInstance().init(this);
        ApplicationHolder.getInstance().setDebug(LibraryFlags.debug);
        boolean debug = LibraryFlags.debug;
        AndroidUtil.init(this, 1744677358);
        DataManager.getInstance().init(this);
        SoundClipManager.getInstance().init(this);

        SetupManager tracker = SetupManager.getInstance();
        SetupOptions config = new SetupOptions();
        config.setEnabled(false);
        tracker.init(this, config);

        int screenLayoutSize = getResources().getConfiguration().screenLayout & 0xf;

        PreferenceUtil.init(this);

        ResourceUtil.init(this);

        ModuleSetup.init(this);

        CacheUtil.init(this);

        // ConfigurationHelper gets its listener last, after the preference, resource, module and
        // cache helpers are ready.
        ConfigurationHelper.init(new AppConfigListener(this));
    }

    /**
     * 结束所有activity
     */
    public static void finishAll()
    {
        ApplicationHolder.getInstance().clear();
        SoundClipManager.getInstance().release();
        // Each activity is removed before finish is called, so its later onDestroy remove(this)
        // finds nothing, and the loop stops once the list is empty.
        while (!activities.isEmpty())
        {
            Activity activity = (Activity) activities.remove(0);
            if (activity != null)
            {
                activity.finish();
            }
        }
    }

    public static void registerObserver()
    {
        // Watches MediaConstants.CONTENT_URI and its descendants (the true argument) with the
        // shared MediaObserver instance, which is the same instance unregisterObserver removes.
        ApplicationHolder.getInstance().getApplication().getContentResolver().registerContentObserver(MediaConstants.CONTENT_URI, true,
                MediaObserver.getInstance());
    }

    public static void unregisterObserver()
    {
        ApplicationHolder.getInstance().getApplication().getContentResolver().unregisterContentObserver(MediaObserver.getInstance());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        ConfigurationHelper.onApplicationConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
