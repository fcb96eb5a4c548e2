/*
 * Bottom exit dialog that shows an ad or gift view and runs a caller's callback when the user
 * confirms or presses back. showExitDialog picks the ad source from whether the ad key is ready
 * and whether a random gift exists; otherwise it runs the callback at once. The constructor
 * inflates the layout and calls onConfigurationChanged, which rebuilds the ad view for the current
 * orientation and walks the view tree to recolor it for the chosen theme. A single static instance
 * tracks the open dialog, and DeviceIds is told when it is shown and dismissed.
 */
package app.dialog3;

import app.config.DeviceIds;
import app.adview.AdBaseView;
import app.adview.AudioListAdapter;
import app.adview.GiftAdView;
import app.adview.PlainAdView;
import app.configuration.ConfigurationListener;
import app.filter.GiftFilter;
import app.gift.AppWallManager;
import app.util.MainThreadExecutor;
import app.util.ToastUtil;
import app.util.ViewStateUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.f0_2;

import com.prisario.adv.AdManager;
import com.prisario.appwall.GiftEntity;
import com.lb.library.configuration.ConfigurationFrameLayout;

import java.util.LinkedList;

import tool.music.ringtonemaker.R;

public final class ExitDialog extends Dialog
        implements DialogInterface.OnDismissListener, View.OnClickListener, DialogInterface.OnShowListener, ConfigurationListener {

    /**
     * The dialog opened by showExitDialog, or null; it is static so dismissCurrent can reach it
     * without a reference.
     */
    private static ExitDialog instance;

    /**
     * Called by DispatchRunnable with code 0 after the delayed post; a null callback is skipped.
     */
    public static void runCallback(ExitDialog exitDialog) {
        if (exitDialog.callback != null) {
            exitDialog.callback.run();
        }
    }

    // Applies the light or dark colors to a view of the dialog, chosen by its id.
    private static void applyThemeColor(View view, int i, boolean isDarkTheme) {
        // Ids are tested in turn, and an id that matches none of the branches reaches the bare
        // return near the end and leaves the view untouched; views given text colors are cast to
        // TextView.
        if (i != R.id.appwall_exit_admob_container && i != R.id.adv_exit_gift_container) {
            if (i != R.id.appwall_layout_container_2) {
                if (i == R.id.appwall_exit_message) {
                    ((TextView) view).setTextColor(isDarkTheme ? -1 : -16777216);
                    return;
                }

                // Cancel and confirm skip this block and fall to the text color and ripple
                // background below.
                if (i != R.id.appwall_exit_cancel && i != R.id.appwall_exit_confirm) {
                    if (i != R.id.appwall_exit_divider) {
                        if (i == R.id.appwall_divider) {
                            view.setBackgroundColor(isDarkTheme ? -921103 : -1728053248);
                            return;
                        }

                        int colorValue;
                        if (i == R.id.appwall_name || i == R.id.appwall_rate || i == R.id.admob_native_item_headline) {
                            colorValue = ToastUtil.getColor(view.getContext(), isDarkTheme ? R.color.rate_dialog_title_w : R.color.rate_dialog_title_b);
                            ((TextView) view).setTextColor(colorValue);
                            return;
                        }

                        if (i != R.id.appwall_details && i != R.id.admob_native_item_body) {
                            if (i == R.id.appwall_dialog_install || i == R.id.admob_native_item_action) {
                                colorValue = f0_2.d(view.getContext(), 40.0F);
                                RippleDrawable drawable = ToastUtil.createRipple(ToastUtil.getColor(view.getContext(), isDarkTheme ? R.color.appwall_color_install_blue : R.color.appwall_color_install_green), colorValue, 654311423);
                                view.setBackground(drawable);
                                return;
                            }

                            return;
                        }

                        colorValue = ToastUtil.getColor(view.getContext(), isDarkTheme ? R.color.rate_dialog_message_w : R.color.rate_dialog_message_b);
                        ((TextView) view).setTextColor(colorValue);
                        return;
                    }

                    view.setBackgroundColor(isDarkTheme ? 654311423 : 436207616);
                    return;
                }

                ((TextView) view).setTextColor(isDarkTheme ? -1 : -16777216);
                RippleDrawable drawable = ToastUtil.createRipple(isDarkTheme ? 872415231 : 436207616);
                view.setBackground(drawable);
                return;
            }

            view.setBackgroundColor(isDarkTheme ? 436207616 : -1);
            return;
        }

        // Both ad containers get a drawable resource as background rather than a plain color.
        view.setBackgroundResource(isDarkTheme ? R.drawable.adv_exit_container_bg_b : R.drawable.adv_exit_container_bg);
    }

    /**
     * Produces the ad view; it is asked again on every configuration change.
     */
    private final AdBaseView adSource;
    /**
     * Reports configuration changes back to this dialog, and is emptied and refilled each time.
     */
    private final ConfigurationFrameLayout container;
    /**
     * Hidden when the ad source yields no view.
     */
    private final View adFlagView;
    /**
     * Run after confirm or back, but not after cancel.
     */
    private final Runnable callback;
    private boolean darkTheme;

    public ExitDialog(Activity hostActivity, boolean darkTheme, Runnable callback, AdBaseView adSource) {
        super(hostActivity, R.style.AdvDialogTheme);
        this.callback = callback;
        this.darkTheme = darkTheme;
        this.adSource = adSource;

        // The listener wiring and view lookups below need this layout to be set first.
        setContentView(R.layout.adv_exit_dialog);
        findViewById(R.id.appwall_exit_cancel).setOnClickListener(this);
        findViewById(R.id.appwall_exit_confirm).setOnClickListener(this);

        adFlagView = findViewById(R.id.appwall_layout_ad_flag);
        container = (ConfigurationFrameLayout) findViewById(R.id.appwall_layout_container);

        // Registering the listener handles later rotations, while the direct call fills the
        // container once during construction.
        container.setConfigurationListener(this);
        onConfigurationChanged(hostActivity.getResources().getConfiguration());

        setOnDismissListener(this);
        setOnShowListener(this);
    }

    @Override
    public void onBackPressed() {
        // dismissCurrent closes whatever dialog the static instance holds, which is this one when
        // it was opened through showExitDialog. The callback is then posted 50 ms later instead of
        // being called here.
        dismissCurrent();
        MainThreadExecutor.getInstance().postDelayed(new DispatchRunnable(this, 0), 50L);
    }

    @Override
    public void onClick(View view) {
        if (R.id.appwall_exit_confirm == view.getId()) {
            dismissCurrent();
            MainThreadExecutor.getInstance().postDelayed(new DispatchRunnable(this, 0), 50L);
        } else if (R.id.appwall_exit_cancel == view.getId()) {
            dismissCurrent();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Old views are removed so a rotation does not stack a second ad view.
        container.removeAllViews();

        // createView may return null; the container then stays empty and only the ad flag is
        // updated.
        View view = adSource.createView(isLandscape);
        if (view != null) {
            container.addView(view, new FrameLayout.LayoutParams(-1, -2));
            // Theming starts at the container's parent, so the views around the container in the
            // layout are recolored as well, not only the ad.
            ViewGroup viewGroup = (ViewGroup) container.getParent();
            boolean isDarkTheme = darkTheme;

            // Breadth-first walk: each dequeued group is themed, each child with a nonzero id is
            // themed, and child groups are queued; views with id 0 are skipped.
            LinkedList<ViewGroup> queue = new LinkedList<>();
            queue.add(viewGroup);
            while (!queue.isEmpty()) {
                ViewGroup node = queue.remove(0);
                if (node.getId() != 0) {
                    ExitDialog.applyThemeColor(node, node.getId(), isDarkTheme);
                }
                int childCount = node.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = node.getChildAt(i);
                    if (child.getId() != 0) {
                        ExitDialog.applyThemeColor(child, child.getId(), isDarkTheme);
                    }
                    if (child instanceof ViewGroup) {
                        queue.add((ViewGroup) child);
                    }
                }
            }
        }

        // setGone receives true exactly when no ad view was created.
        ViewStateUtils.setGone(adFlagView, view == null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the static reference however the dialog closes, not only through dismissCurrent.
        DeviceIds.onExitDismissed();
        instance = null;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        DeviceIds.onExitShown();
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are applied after super.show(), and the transparent ColorDrawable set
        // first is then replaced by the themed background resource.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            attributes.horizontalMargin = 0.0f;
            attributes.gravity = 80;
            attributes.dimAmount = 0.6f;
            attributes.windowAnimations = 0;
            getWindow().setAttributes(attributes);
            getWindow().setBackgroundDrawableResource(darkTheme ? R.drawable.adv_exit_dialog_bg_b : R.drawable.adv_exit_dialog_bg);
        }
    }

    /**
     * Exceptions from dismiss are swallowed, and the reference is cleared in finally even if
     * dismiss throws.
     */
    public static void dismissCurrent() {
        try {
            if (instance != null) {
                instance.dismiss();
            }
        } catch (Exception e) {
        } finally {
            instance = null;
        }
    }

    public static void showExitDialog(Activity currentActivity, String adKey, boolean isDarkTheme, Runnable callback) {
        // If any precondition fails (ads not allowed, no activity, activity finishing), the code
        // falls through to run the callback directly, so the caller's action still happens.
        if (DeviceIds.isAdAllowed() && currentActivity != null && !currentActivity.isFinishing()) {
            AdBaseView adSource;
            // Source choice: a ready ad with a gift gives GiftAdView, a ready ad alone gives
            // PlainAdView, a gift without a ready ad gives AudioListAdapter, and neither gives no
            // dialog.
            boolean isReady = AdManager.getInstance().isReady(adKey);

            GiftEntity gift = (GiftEntity) AppWallManager.getInstance().getGifts().getRandomGift(new GiftFilter());
            if (isReady) {
                if (gift != null) {
                    adSource = new GiftAdView(currentActivity, adKey, gift);
                } else {
                    adSource = new PlainAdView(currentActivity, adKey);
                }
            } else {
                AdManager.getInstance().markConsumed(adKey);
                if (gift != null) {
                    adSource = new AudioListAdapter(currentActivity, gift);
                } else {
                    adSource = null;
                }
            }

            if (adSource != null) {
                // Stored as the static instance before show, so the button handlers'
                // dismissCurrent finds it.
                instance = new ExitDialog(currentActivity, isDarkTheme, callback, adSource);
                instance.show();
                return;
            }
        }

        if (callback != null) {
            callback.run();
        }
    }
}
