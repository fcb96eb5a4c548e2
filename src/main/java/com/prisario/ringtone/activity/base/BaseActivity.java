/*
 * Base for the app's activities. It wraps the context with the selected language and keeps
 * language state in step on configuration change, resume and destroy. Each activity is registered
 * with the app's EventBus in afterCreate and unregistered in onDestroy. interceptCreate runs
 * before normal creation: unless the activity is WelcomeActivity or the app is already in the
 * foreground, it sends a copy of the launching intent to WelcomeActivity, tagged with the target
 * class name and this process's token, then finishes. A VIEW or MUSIC_PLAYER launch also records
 * that the app was opened from outside.
 */
package com.prisario.ringtone.activity.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ActivityHelpers;
import androidx.privacysandbox.ads.adservices.topics.e_2;

import app.config.DeviceIds;
import app.editor.EventBus;
import app.guide.GuideHandler;
import app.language.LanguageHelper;
import app.ringtone.RingtoneSetter;
import app.skin.AdClickListener;
import app.skin.AdsManager;
import app.ui.ThemeCallback;
import app.util.ActivityTracker;
import app.util.Logger;
import app.util.ToastUtil;
import app.util.WindowUtils2;
import appinit.AppInitializer;

import com.prisario.adv.AdManager;
import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.UUID;

public abstract class BaseActivity extends BActivity implements ThemeCallback, GuideHandler, AdClickListener {
    /**
     * Marks this process's own redirects to WelcomeActivity; its route follows only those and
     * exported targets.
     */
    public static final String REDIRECT_TOKEN = UUID.randomUUID().toString();

    @Override
    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(LanguageHelper.wrapContext(context));
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LanguageHelper.onActivityConfigurationChanged(this, configuration);
    }

    @Override
    protected boolean interceptCreate(Bundle bundle) {
        // Reading these static fields makes sure their classes are initialised first.
        int languageIndex = LanguageHelper.languageIndex;
        boolean logEnabled = Logger.enabled;
        // Applied to both the activity and the application so that both contexts use the selected
        // language.
        LanguageHelper.applyLanguage(this);
        LanguageHelper.applyLanguage(getApplication());
        Intent intent = getIntent();
        if (intent != null && ("android.intent.action.VIEW".equals(intent.getAction()) || "android.intent.action.MUSIC_PLAYER".equals(intent.getAction()))) {
            AdManager.getInstance();
            // The flag is set only once; later outside launches leave it unchanged.
            if (!DeviceIds.isOpenedFromOutside()) {
                AdManager.getInstance();
                DeviceIds.setOpenedFromOutside(true);
            }
        }
        // Returning false lets this activity go on with creation; the redirect path below finishes
        // the activity and returns true instead.
        if (this instanceof WelcomeActivity || ActivityTracker.getInstance().isInForeground()) {
            return false;
        }
        // The copy keeps the contents of the incoming intent; only its target class is changed to
        // WelcomeActivity.
        Intent intent2 = ToastUtil.copyIntent(getIntent());
        intent2.setClass(this, WelcomeActivity.class);
        intent2.putExtra("KEY_TARGET_CLASS_NAME", getClass().getName());
        intent2.putExtra("KEY_TARGET_TOKEN", REDIRECT_TOKEN);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent2);
        finish();
        return true;
    }

    @Override
    protected final void afterCreate() {
        // WelcomeActivity skips the theme, but every activity registers here, pairing with the
        // unregister in onDestroy.
        if (!(this instanceof WelcomeActivity)) {
            applyTheme(AdsManager.getInstance().getCurrentTheme());
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void applyTheme(e_2 topicsE) {
        AdsManager.getInstance().dispatchTheme(this.rootView, topicsE, this);
        WindowUtils2.setLightStatusBar(getWindow(), topicsE.o());
    }

    @Override
    public boolean onAdClick(View view, e_2 topicsE, Object obj) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LanguageHelper.onActivityDestroyed(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGuideResult(int requestCode, ArrayList arrayList) {
    }

    @Override
    public final void onAppInit(Application application) {
        new AppInitializer().onAppInit(application);
    }

    @Override
    public void onPayload(Object obj) {
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the superclass first, then to the shared permission helper with this
        // activity.
        ActivityHelpers.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
        RingtoneSetter.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageHelper.onActivityResumed(this);
    }
}
