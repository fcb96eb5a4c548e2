/*
 * Side menu whose items switch the main content between the library and the folder view, or open
 * other screens. The library and directory items exclude each other: a click selects one,
 * deselects the other, closes the menu and posts the content switch 200 ms later. isLibrary
 * records the active item and survives recreation through the saved state. The other items act
 * only when allowClick permits; record, scan and settings start their screen and post a follow-up
 * task 200 ms later.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.appwall.display.GiftActivity;
import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.activity.MainActivity;
import com.prisario.ringtone.activity.RecordActivity;
import com.prisario.ringtone.activity.ScanActivity;
import com.prisario.ringtone.activity.SettingActivity;
import com.lb.library.AndroidUtil;

import app.gift.AppWallManager;
import app.ui.ThemeAwareFragment;
import app.util.MainThreadExecutor;
import app.util.ToastUtil;
import app.util.ViewStateUtils;

import tool.music.ringtonemaker.R;

public class SlidingMenuFragment extends ThemeAwareFragment implements View.OnClickListener {
    /**
     * True while the library item is selected and false for the directory item.
     */
    private boolean isLibrary = true;
    private View libraryItem;
    private View directoryItem;

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.sliding_menu_directory:
                this.isLibrary = false;
                ViewStateUtils.setSelectedRecursive(this.libraryItem, false);
                ViewStateUtils.setSelectedRecursive(this.directoryItem, true);
                ((MainActivity) this.activity).closeMenu();
                // The switch runs 200 ms later on the main thread, after closeMenu has already
                // been called.
                MainThreadExecutor.getInstance().postDelayed(new OpenFolderFragmentRunnable(this), 200);
                return;
            case R.id.sliding_menu_hot_app:
                // The shortcut items act only when com.airbnb.lottie.CommonHelpers.allowClick() returns true;
                // otherwise the click does nothing.
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    AppWallManager instance = AppWallManager.getInstance();
                    BActivity bActivity = this.activity;
                    instance.getClass();
                    GiftActivity.e0(bActivity);
                    return;
                }
                return;
            case R.id.sliding_menu_library:
                this.isLibrary = true;
                ViewStateUtils.setSelectedRecursive(this.libraryItem, true);
                ViewStateUtils.setSelectedRecursive(this.directoryItem, false);
                ((MainActivity) this.activity).closeMenu();
                MainThreadExecutor.getInstance().postDelayed(new OpenMainFragmentRunnable(this), 200);
                return;
            case R.id.sliding_menu_rate_for_us:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    BActivity bActivity2 = this.activity;
                    com.prisario.adv.c_2.a().getClass();
                    ToastUtil.rateApp(bActivity2);
                    return;
                }
                return;
            // The activity starts first, and UpdateMainRunnable follows 200 ms later.
            case R.id.sliding_menu_record:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    AndroidUtil.start(this.activity, RecordActivity.class);
                    MainThreadExecutor.getInstance().postDelayed(new UpdateMainRunnable(this), 200);
                    return;
                }
                return;
            case R.id.sliding_menu_scan_library:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    AndroidUtil.start(this.activity, ScanActivity.class);
                    MainThreadExecutor.getInstance().postDelayed(new RefreshMainRunnable(this), 200);
                    return;
                }
                return;
            case R.id.sliding_menu_settings:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    AndroidUtil.start(this.activity, SettingActivity.class);
                    MainThreadExecutor.getInstance().postDelayed(new SettingsMenuTask(this), 200);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so initView can restore which item is selected after recreation.
        bundle.putBoolean("isLibrary", this.isLibrary);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected final void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        this.libraryItem = view.findViewById(R.id.sliding_menu_library);
        this.directoryItem = view.findViewById(R.id.sliding_menu_directory);
        this.libraryItem.setOnClickListener(this);
        this.directoryItem.setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_record).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_scan_library).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_rate_for_us).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_hot_app).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_settings).setOnClickListener(this);
        // Without saved state isLibrary keeps its default true, so the library item starts
        // selected.
        if (bundle != null) {
            this.isLibrary = bundle.getBoolean("isLibrary");
        }
        ViewStateUtils.setSelectedRecursive(this.libraryItem, this.isLibrary);
        // true ^ isLibrary equals !isLibrary, so exactly one of the two items is selected.
        ViewStateUtils.setSelectedRecursive(this.directoryItem, true ^ this.isLibrary);
    }
}
