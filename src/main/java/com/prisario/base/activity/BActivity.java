package com.prisario.base.activity;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.privacysandbox.ads.adservices.topics.e_2;

import app.util.ActivityTracker;
import app.util.AppInitCallback;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity base: creation runs onPreInit, interceptCreate, the intent/data hooks, then the content
 * view (getLayoutId), initView/initViews and afterCreate. A data hook returning true finishes the
 * activity before its views are built. loadData() runs loadData(Object) off the main thread and
 * hands its result to onDataLoaded on the main thread.
 */
public abstract class BActivity extends AppCompatActivity implements AppInitCallback {
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();

    /** Number of activities created in this process. */
    public static int initFlag;

    protected View rootView;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int loadGeneration;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle bundle) {
        initFlag++;
        boolean stop = onPreInit(bundle);
        super.onCreate(bundle);
        // Registers the tracker when the application did not; onAppInit then runs once here.
        ActivityTracker.getInstance().init(this, this);
        if (stop) {
            finish();
            return;
        }
        if (interceptCreate(bundle)) {
            return;
        }
        if (parseIntent(bundle) || readExtras(bundle) || initIntent(bundle) || initData(bundle)) {
            finish();
            return;
        }
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            layoutId = getLayoutResId();
        }
        if (layoutId != 0) {
            rootView = LayoutInflater.from(this).inflate(layoutId, null, false);
            setContentView(rootView);
        }
        initView(rootView, bundle);
        initViews(rootView, bundle);
        afterCreate();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        loadGeneration++;
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Runs before super.onCreate; true finishes the activity. */
    protected boolean onPreInit(Bundle bundle) {
        return false;
    }

    /** True stops creation; the implementer is responsible for finishing. */
    protected boolean interceptCreate(Bundle bundle) {
        return false;
    }

    protected boolean parseIntent(Bundle bundle) {
        return false;
    }

    protected boolean readExtras(Bundle bundle) {
        return false;
    }

    protected boolean initIntent(Bundle bundle) {
        return false;
    }

    protected boolean initData(Bundle bundle) {
        return false;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void initView(View view, Bundle bundle) {
    }

    protected void initViews(View view, Bundle bundle) {
    }

    protected void afterCreate() {
    }

    /** Called once per process when the application did not run its own initialisation. */
    @Override
    public void onAppInit(Application application) {
    }

    public void onRefresh() {
    }

    // Background load. The decompiled subclasses name the two halves differently
    // (loadData/prepareData/prepareAudioList and onDataLoaded/onLoadFinished/refreshData/updateList),
    // so each name falls through to the next one.

    public final void loadData() {
        startLoad(null);
    }

    public final void refreshData() {
        startLoad(null);
    }

    public final void requestData() {
        startLoad(null);
    }

    public final void startLoad(final Object params) {
        final int generation = ++loadGeneration;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration && !destroyed && !isFinishing()) {
                            onDataLoaded(params, result);
                        }
                    }
                });
            }
        });
    }

    protected Object loadData(Object params) {
        return prepareData(params);
    }

    protected Object prepareData(Object params) {
        return prepareAudioList(params);
    }

    protected Object prepareAudioList(Object params) {
        return null;
    }

    protected void onDataLoaded(Object params, Object result) {
        onLoadFinished(params, result);
    }

    protected void onLoadFinished(Object params, Object result) {
        refreshData(params, result);
    }

    protected void refreshData(Object params, Object result) {
        updateList(params, result);
    }

    protected void updateList(Object params, Object result) {
    }

    /** Replaces the fragment shown by the activity; the host activity decides where. */
    public void switchFragment(app.ui.ThemeAwareFragment fragment) {
    }

    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    public void onError(int error) {
    }

    // Permission results, dispatched by the permission helper. The same hook appears under
    // several names in the subclasses; each falls through to the next.

    public void onPermissionsResult(int requestCode, ArrayList permissions) {
        checkPermission(requestCode, permissions);
    }

    public void checkPermission(int requestCode, ArrayList permissions) {
    }

    public void onPermissionsRefused() {
    }

    public void onPermissionsDenied() {
    }

    /** Asks for the permissions again, usually through the app settings. */
    public void requestPermissions() {
        requestRecordPermission();
    }

    public void requestRecordPermission() {
    }

    protected void loadVideoData() {
    }

    /** The current audio of the player changed. */
    public void onAudioChanged2(Audio audio) {
        onCurrentAudioChanged(audio);
    }

    public void onCurrentAudioChanged(Audio audio) {
    }

    // Theme tag hooks used while a theme is dispatched over the view tree.

    public boolean applyViewTheme(View view, e_2 theme, Object tag) {
        return styleDownloadButton(view, theme, tag);
    }

    public boolean styleDownloadButton(View view, e_2 theme, Object tag) {
        return false;
    }
}
