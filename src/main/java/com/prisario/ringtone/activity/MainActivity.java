/*
 * Sets up the main screen: a left drawer holding SlidingMenuFragment and a container whose content
 * is swapped by switchFragment. Back presses go in order to the open drawer, a FolderFragment, the
 * back stack and finally an exit interstitial. On API 33 and up it asks for notification
 * permission. The ad flow runs at most once per fresh start, after the permission result or
 * refusal where a request is made, or right away where none is needed. Starting any BaseActivity
 * subclass through startActivityForResult also requests an interstitial.
 */
package com.prisario.ringtone.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import app.ringtone.util.AdManager;
import app.fragment.FolderFragment;
import app.fragment.MainFragment;
import app.fragment.SlidingMenuFragment;
import permission.PermissionRequest;
import app.ui.ThemeAwareFragment;
import update.UpdateManager;
import app.util.AppUtils;

import com.prisario.ringtone.activity.base.BaseActivity;

import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    /**
     * Set to false once the ad flow has run, and also on recreation, so the flow runs at most once
     * per fresh start.
     */
    private boolean needsRating = true;
    private static String[] notificationPermissions;

    static {
        // Below API 33 the array stays null; it is only read inside the API 33 branch of initView.
        if (Build.VERSION.SDK_INT >= 33) {
            notificationPermissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
        } else {
            notificationPermissions = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        View menuView = findViewById(R.id.main_menu);
        boolean b = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;  // 0.8 : 0.4
        // The drawer width is a share of the screen width: 1080 px in portrait gives 864 px, and
        // 2340 px in landscape gives 936 px.
        Float scale = b ? AppUtils.getDisplayMetrics(this).widthPixels * 0.8F
                : AppUtils.getDisplayMetrics(this).widthPixels * 0.4F;
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(scale.intValue(), android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT;
        menuView.setLayoutParams(params);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerLayout.setDrawerElevation(androidx.core.view.f0_2.d(this, 4.0F));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        // Reopens the drawer without animation if it was open when the state was saved in
        // onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getBoolean("show_menu")) {
            drawerLayout.openDrawer(Gravity.LEFT, false);
        }
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them.
        if (savedInstanceState == null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(R.id.main_menu, new SlidingMenuFragment(), SlidingMenuFragment.class.getSimpleName());
            beginTransaction.replace(R.id.main_fragment_container, new MainFragment(),
                    MainFragment.class.getSimpleName());
            beginTransaction.commit();
        } else {
            needsRating = false;
        }
        UpdateManager.getInstance().checkUpdateOnCreate(this, savedInstanceState);
        // ConsumeTouchListener is attached to the drawer container.
        findViewById(R.id.main_menu).setOnTouchListener(new ConsumeTouchListener());
        if (Build.VERSION.SDK_INT >= 33) {
            boolean permissionGranted = androidx.constraintlayout.widget.ActivityHelpers.hasPermissions(this, notificationPermissions);
            if (!permissionGranted) {
                // When permission is still missing, the ad flow waits for onPermissionsResult or
                // onPermissionsRefused.
                androidx.constraintlayout.widget.ActivityHelpers.runPermissionRequest(
                        new PermissionRequest(this, notificationPermissions, 12508).build());
            } else if (needsRating) {
                AdManager.showAdFlow(this);
                needsRating = false;
            }
        } else if (needsRating) {
            AdManager.showAdFlow(this);
            needsRating = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Stores the left drawer's state under "show_menu", which initView reads to reopen it.
        outState.putBoolean("show_menu", drawerLayout.isDrawerOpen(Gravity.LEFT));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then lets a FolderFragment take the press, then pops the
        // back stack. Only when none of these apply does it show the exit interstitial with an
        // ActionRunnable.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (getCurrentFragment() instanceof FolderFragment && !((FolderFragment) getCurrentFragment()).canGoUp()) {
            // the folder fragment consumed the back press
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            AdManager.showExitInterstitial(this, new ActionRunnable(this, 0));
        }
    }



    @Override
    public void switchFragment(ThemeAwareFragment fragment) {
        ThemeAwareFragment currentFragment = getCurrentFragment();
        // Fragments are compared by simple class name, so choosing the type already shown does
        // nothing. The replacement is tagged with that name.
        if (currentFragment == null || !(currentFragment.getClass().getSimpleName().equals(fragment.getClass().getSimpleName()))) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
            beginTransaction.commit();
        }
    }

    public void toggleMenu() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START, true);
        }
    }

    public void closeMenu() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // The target class is looked up by name, and any lookup failure leaves b false. An
        // interstitial is requested only for targets that extend BaseActivity.
        ComponentName component = intent.getComponent();
        if (component != null) {
            String className = component.getClassName();
            boolean b = false;
            try {
                b = BaseActivity.class.isAssignableFrom(Class.forName(className));
            } catch (Exception e) {
            }
            if (b) {
                AdManager.requestInterstitial();
            }
        }
    }

    /**
     * Returns null when the container is empty or holds a fragment that is not a
     * ThemeAwareFragment.
     */
    public ThemeAwareFragment getCurrentFragment() {
        try {
            return (ThemeAwareFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPermissionsRefused() {
        // Refusal and a granted result both end in the same one-time ad flow.
        if (needsRating) {
            AdManager.showAdFlow(this);
            needsRating = false;
        }
    }

    @Override
    public void onPermissionsResult(int i, ArrayList arrayList) {
        if (needsRating) {
            AdManager.showAdFlow(this);
            needsRating = false;
        }
    }
}
