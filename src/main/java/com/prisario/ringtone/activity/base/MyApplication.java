/*
 * Application class that installs BootLoader once the base context is attached and runs the shared
 * AppInitializer on app init. On a configuration change it updates the language and closes popups
 * through BasePopup.dismissAll before it passes the change to the superclass.
 */
package com.prisario.ringtone.activity.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.core.view.f0_2;

import app.boot.BootLoader;
import app.language.LanguageHelper;
import appinit.AppInitializer;

import com.prisario.base.activity.BApplication;

import popup.BasePopup;

public class MyApplication extends BApplication {
    @Override
    public final void onAppInit(Application application) {
        f0_2.q();
        new AppInitializer().onAppInit(application);
    }

    @Override
    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        BootLoader.install(this);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        LanguageHelper.onApplicationConfigurationChanged(this, configuration);
        BasePopup.dismissAll();
        super.onConfigurationChanged(configuration);
    }
}
