/*
 * A single shared instance decides when to offer an in-app update and shows the prompt. The launch
 * check passes several gates before it starts a check: the hide flag, an open counter, at least 60
 * days since the app was last updated, and fewer than two counted prompts. A manual check with a
 * progress dialog and a check with a listener start checks through the same InAppUpdateManager.
 * startUpdateFlow takes a fetched AppUpdateInfo and shows either an install-tip dialog or the Play
 * update flow for the activity saved by the launch check, then counts the prompt. Each entry point
 * registers for lifecycle events, so stored activities are dropped on event 6.
 */
package update;

import app.dialog.BaseDialog;
import app.dialog.CustomDialog;
import app.dialog.CustomDialogParams;
import app.progressdialog.ProgressDialog;
import app.progressdialog.ProgressParams;
import app.theme.ThemePreferences;
import app.util.ActivityEvent;
import app.util.ActivityTracker;
import app.util.LifecycleEventListener;
import app.util.Logger;
import app.util.ToastUtil;
import app.util.ViewStateUtils2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.f0_2;

import com.google.android.play.core.appupdate.AppUpdateInfo;

import java.util.HashMap;

import tool.music.ringtonemaker.R;

public final class UpdateManager implements LifecycleEventListener {
    /**
     * The one process-wide instance holds activity references; each one is set by an entry point
     * and cleared in onLifecycleEvent.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile UpdateManager instance;
    private final ThemePreferences prefs;
    /**
     * Listener from checkForUpdateWithCallback; nulled when either the manual or the prompt
     * activity receives event 6.
     */
    UpdateListener callback;
    Activity manualActivity;
    /**
     * This flag and manualCheck are read only for the debug warnings in checkForUpdate.
     */
    private boolean created;
    private boolean manualCheck;
    long lastCheckTime;
    final InAppUpdateManager listeners;
    /**
     * Activity from the launch check; startUpdateFlow does nothing while it is null.
     */
    private Activity hostActivity;
    private Activity promptActivity;

    private UpdateManager() {
        this.created = false;
        this.manualCheck = false;
        this.listeners = new InAppUpdateManager();
        this.prefs = new ThemePreferences("prisario_app_update");
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }

        return instance;
    }

    public final void checkUpdateOnCreate(Activity activity, Bundle savedInstanceState) {
        // Set before any early return, so the debug warning reflects that this method was called,
        // not that a check actually ran.
        this.created = true;
        // A non-null bundle means the activity is being recreated, so the launch check is not
        // repeated.
        if (savedInstanceState != null) {
            return;
        }

        if (isReminderHidden()) {
            return;
        }

        ThemePreferences prefs = this.prefs;
        int openCount = prefs.getInt(1, "KEY_OPEN_COUNT");
        // A stored count below 1 is only bumped, and this launch is skipped; after a shown prompt
        // resets it to 0, the next launch never checks.
        if (openCount < 1) {
            prefs.putInt2(openCount + 1, "KEY_OPEN_COUNT");
            return;
        }

        VersionInfo versionInfo = VersionInfo.getVersionInfo(activity);
        long sixty = 60L;
        long now = System.currentTimeMillis();
        // All factors are long, so the product of 5,184,000,000 ms (60 days) cannot overflow int.
        long hourMillis = sixty * sixty * 1000L;
        long twoMonthsMillis = hourMillis * 24 * 30 * 2;
        // Valid version info is also required, so a failed package lookup skips the whole check.
        if (versionInfo.isValid() && now - versionInfo.getLastUpdateTime() > twoMonthsMillis) {
            SharedPreferences preferences =
                    prefs.getPreferences();
            String lastVersion = "";
            if (preferences != null) {
                lastVersion = preferences.getString("KEY_LAST_VERSION", "");
            }

            // number of whole two-month periods since the app was last updated
            int multiple = (int) ((now - versionInfo.getLastUpdateTime()) / twoMonthsMillis);
            if (!versionInfo.getVersionName().equals(lastVersion)) {
                HashMap versionValues = new HashMap();
                versionValues.put("KEY_LAST_VERSION", versionInfo.getVersionName());
                versionValues.put("KEY_LAST_TWO_MONTH_MULTIPLE", multiple);
                prefs.updatePreferences(versionValues, "KEY_DIALOG_COUNT");
            }

            // Records the current period when the stored one differs, for example when moving from
            // period 2 to 3 with the same version.
            if (prefs.getInt(multiple, "KEY_LAST_TWO_MONTH_MULTIPLE") != multiple) {
                HashMap multipleValues = new HashMap();
                multipleValues.put("KEY_LAST_TWO_MONTH_MULTIPLE", multiple);
                prefs.updatePreferences(multipleValues, "KEY_DIALOG_COUNT");
            }

            int dialogCount = prefs.getInt(0, "KEY_DIALOG_COUNT");
            // At two or more counted prompts no check starts; startUpdateFlow raises this count
            // each time a prompt is shown.
            if (dialogCount < 2) {
                ActivityTracker tracker = ActivityTracker.getInstance();
                // Registered before the check starts, so hostActivity is cleared if the activity
                // gets event 6 while the check is pending.
                tracker.addLifecycleListener(this);
                this.hostActivity = activity;
                UpdateCallbackBridge checkCallback = new UpdateCallbackBridge(this);
                this.listeners.checkUpdate(checkCallback);
            }
        }
    }

    public final void checkForUpdate(Activity activity) {
        // In debug builds, a toast warns when the launch check or the callback check has not been
        // called yet; only the first missing one is reported.
        if (Logger.DEBUG) {
            String message;
            if (!this.created) {
                message = "首页没有调用检查更新";
                ToastUtil.showToast(activity, 0, message);
            } else if (!this.manualCheck) {
                message = "设置界面没有调用News检测";
                ToastUtil.showToast(activity, 0, message);
            }
        }

        ActivityTracker tracker = ActivityTracker.getInstance();
        tracker.addLifecycleListener(this);
        this.manualActivity = activity;
        UpdateCheckTask checkTask = new UpdateCheckTask(this);
        // The check starts before the progress dialog is shown, and the dismiss listener wraps
        // this same task object.
        this.listeners.checkUpdate(checkTask);
        ProgressParams params = ProgressParams.create(activity);
        params.message = activity.getString(R.string.check_for_update);
        params.cancelable = true;
        params.onDismissListener = new DialogDismissListener(checkTask);
        ProgressDialog.show3(activity, params);
    }

    static void startUpdateFlow(UpdateManager manager, AppUpdateInfo info) {
        // skip when installed (4), downloading (2) or no update available (1)
        if (manager.hostActivity != null && info != null && info.installStatus() != 4 && info.installStatus() != 2
                && info.updateAvailability() != 1) {
            // Type 0 is tried before type 1; -1 means neither is allowed, and nothing is shown.
            int updateType;
            if (info.isUpdateTypeAllowed(0)) {
                updateType = 0;
            } else if (info.isUpdateTypeAllowed(1)) {
                updateType = 1;
            } else {
                updateType = -1;
            }

            // The hide flag is read again because it can change between starting the check and
            // this result.
            if (updateType != -1 && !manager.isReminderHidden()) {
                boolean shown;
                // 11: the update is downloaded and waits to be installed
                if (info.installStatus() == 11) {
                    // Builds a custom dialog from the update_dialog_install_tip layout for the
                    // saved host activity.
                    Activity activity = manager.hostActivity;
                    CustomDialogParams params = new CustomDialogParams();
                    params.width = -10;
                    params.height = -2;
                    params.background = new ColorDrawable(-1);
                    params.cancelable = true;
                    f0_2.o(activity, 20.0F);
                    f0_2.o(activity, 16.0F);
                    f0_2.o(activity, 18.0F);
                    params.canceledOnTouchOutside = true;
                    params.margin = f0_2.d(activity, 12.0F);
                    params.dimAmount = 0.3F;
                    ViewStateUtils2.createPressedSelector(436207616);
                    ViewStateUtils2.createPressedSelector(436207616);
                    View view = params.customView = activity.getLayoutInflater().inflate(R.layout.update_dialog_install_tip, null);
                    params.margin = 0;
                    params.paddingLeft = 0;
                    params.paddingRight = 0;
                    params.paddingTop = 0;
                    params.paddingBottom = 0;
                    TextView titleView = (TextView) view.findViewById(R.id.update_install_title);
                    TextView messageView = (TextView) params.customView.findViewById(R.id.update_install_message);
                    TextView confirmView = (TextView) params.customView.findViewById(R.id.update_install_confirm);
                    TextView cancelView = (TextView) params.customView.findViewById(R.id.update_install_cancel);
                    // Night colours are used only on API 24 and up when the night bit of uiMode is
                    // set; older devices always get the day colours.
                    boolean nightMode = Build.VERSION.SDK_INT >= 24
                            && (activity.getResources().getConfiguration().uiMode & 0x20) == 32;
                    float radius = f0_2.d(activity, 2.0F);
                    RippleDrawable cancelBackground;
                    if (nightMode) {
                        params.background = ToastUtil.createRoundedDrawable(radius, -14671580);
                        titleView.setTextColor(-1);
                        messageView.setTextColor(-1275068417);
                        cancelBackground = ToastUtil.createRippleDrawable(0, radius, 654311423);
                    } else {
                        params.background = ToastUtil.createRoundedDrawable(radius, -1);
                        titleView.setTextColor(-570425344);
                        messageView.setTextColor(-1979711488);
                        cancelBackground = ToastUtil.createRippleDrawable(0, radius, 637534208);
                    }

                    cancelView.setBackground(cancelBackground);
                    confirmView.setTextColor(-1);
                    confirmView.setBackground(ToastUtil.createRippleDrawable(-16611745, radius, 654311423));
                    cancelView.setTextColor(-16611745);
                    cancelView.setOnClickListener(new DismissOnClickListener());
                    confirmView.setOnClickListener(new UpdateNowClickListener(manager));
                    CustomDialog.showCustom(activity, params);
                    shown = true;
                } else {
                    // Otherwise starts the Play update flow with the chosen type and request code
                    // 1059; a thrown exception counts as not shown.
                    Activity activity = manager.hostActivity;
                    InAppUpdateManager updateManager = manager.listeners;
                    try {
                        shown = updateManager.getUpdateManager().startUpdateFlowForResult(info, updateType, activity, 1059);
                    } catch (Exception e) {
                        shown = false;
                    }
                }

                // A shown prompt raises the dialog count and resets the open count to 0 in one
                // write, so the next launch is skipped, and after two prompts the launch checks
                // stop.
                if (shown) {
                    HashMap values = new HashMap();
                    ThemePreferences prefs = manager.prefs;
                    values.put("KEY_DIALOG_COUNT", prefs.getInt(0, "KEY_DIALOG_COUNT") + 1);
                    values.put("KEY_OPEN_COUNT", 0);
                    prefs.updatePreferences(values);
                }
            }
        }
    }

    @Override
    public final void onLifecycleEvent(ActivityEvent event) {
        // Event type 6 clears every reference that matches, so one activity held in several
        // roles is cleared from all of them.
        if (event.getEventType() == 6) {
            if (event.getContext() == this.hostActivity) {
                this.hostActivity = null;
            }
            Context activity = event.getContext();
            Activity m = this.manualActivity;
            if (activity == m) {
                // Dialogs for this activity are dismissed through BaseDialog before the references
                // are dropped.
                BaseDialog.dismissForActivity(m);
                this.manualActivity = null;
                this.callback = null;
            }
            if (event.getContext() == this.promptActivity) {
                this.promptActivity = null;
                this.callback = null;
            }
        }
    }

    public final void checkForUpdateWithCallback(Activity activity, UpdateListener listener) {
        // This only records that the path was used, for the debug warning in checkForUpdate.
        this.manualCheck = true;
        ActivityTracker tracker = ActivityTracker.getInstance();
        tracker.addLifecycleListener(this);
        // The activity and listener are stored before the check starts; both are cleared when this
        // activity gets event 6.
        this.promptActivity = activity;
        this.callback = listener;
        SettingsUpdateCallback settingManager = new SettingsUpdateCallback(this);
        this.listeners.checkUpdate(settingManager);
    }

    public final boolean isReminderHidden() {
        // Defaults to false, so reminders show until setReminderHidden(true) is called; both
        // checkUpdateOnCreate and startUpdateFlow consult it.
        return this.prefs.getBoolean("KEY_HIDE_UPDATE_REMINDER", false);
    }

    public final void setReminderHidden(boolean hidden) {
        this.prefs.putBoolean2("KEY_HIDE_UPDATE_REMINDER", hidden);
    }
}
