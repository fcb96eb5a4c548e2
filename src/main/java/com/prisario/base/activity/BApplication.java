package com.prisario.base.activity;

import android.app.Application;


import app.util.ActivityTracker;
import app.util.AppInitCallback;

/**
 * Application base: onCreate registers the activity tracker, which runs onAppInit once.
 */
public abstract class BApplication extends Application implements AppInitCallback {

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityTracker.getInstance().init(this, this);
    }

    @Override
    public void onAppInit(Application application) {
    }
}
