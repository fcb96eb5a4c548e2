/*
 * Bottom rating dialog with a row of stars, an emoji that reacts to the chosen star, rate and
 * later buttons, and optionally a gift entry inflated from a stub. The constructor picks an
 * optional random gift and builds the layout for the current orientation. buildLayout inflates the
 * portrait or landscape layout, wires StarRatingController and the buttons, and walks the view
 * tree to apply light or dark colors. A rotation, seen through the container's configuration
 * listener or on regaining window focus, rebuilds the whole layout. Closing through a star of
 * index 3 or higher, rate, later or back dismisses the static instance and, 50 ms later, hands the
 * stored ExitPair to NativeExitController.
 */
package app.dialog3;

import app.ads.InterstitialAdItem;
import app.config.DeviceIds;
import app.common.ExitPair;
import app.configuration.ConfigurationListener;
import ad.exit.NativeExitController;
import app.filter.GiftFilter;
import app.gift.AppWallManager;

import app.gift.GiftVersionStore;
import app.util.AppUtils;
import app.util.ColorStateUtils;
import app.util.Logger;
import app.util.MainThreadExecutor;
import app.util.ToastUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.f0_2;

import com.prisario.adv.AdManager;
import com.prisario.appwall.GiftEntity;
import com.lb.library.configuration.ConfigurationLinearLayout;

import java.util.LinkedList;

import tool.music.ringtonemaker.R;

public final class RateDialog extends Dialog
        implements DialogInterface.OnDismissListener, View.OnClickListener, StarSelectionListener,
        DialogInterface.OnShowListener, ConfigurationListener {
    /**
     * The dialog opened by showRateDialog; cleared in onDismiss, dismissCurrent and dismissFor.
     */
    private static RateDialog instance;
    /**
     * Random gift picked once in the constructor, or null when none is picked; it survives layout
     * rebuilds.
     */
    private final GiftEntity gift;
    private final Activity ownerActivity;
    /**
     * Holds the exit controller and ad item used by runPending; when it is null, closing does
     * nothing further.
     */
    private final ExitPair pendingAction;
    private boolean darkTheme;
    /**
     * Orientation the current layout was built for; new configurations are compared against it to
     * decide on a rebuild.
     */
    private boolean landscape;
    /**
     * Created on the first rating and reused for later ones.
     */
    private ScaleAnimation scaleAnimation;
    /**
     * Set by the caller; the later and rate paths pass its negation to DeviceIds.setSuppressAd.
     */
    private boolean suppressAd;
    private ImageView emojiView;
    private TextView rateButton;
    /**
     * Recreated by each buildLayout because the star views belong to the freshly inflated layout,
     * so the previous selection is lost on rebuild.
     */
    private StarRatingController starController;

    /**
     * Indexed by star: indices 0 to 4 pick the matching emoji, and a negative index picks the last
     * one.
     */
    private final int[] emojiIcons = {
            R.drawable.adv_emoji_0, R.drawable.adv_emoji_1, R.drawable.adv_emoji_2,
            R.drawable.adv_emoji_3, R.drawable.adv_emoji_4
    };

    /**
     * Hands the pending exit action over to its controller.
     */
    public static void runPending(RateDialog dialog, boolean rateAction, boolean exitAction) {
        // A null pendingAction makes this a no-op; the pair's fields are cast to
        // NativeExitController and InterstitialAdItem before the call.
        ExitPair pair = dialog.pendingAction;
        if (pair != null) {
            NativeExitController.showExit((NativeExitController) pair.exitController, (InterstitialAdItem) pair.adItem, exitAction);
        }
    }

    private void applyThemeColor(View view, int i, boolean z) {
        GradientDrawable gradientDrawable;
        // The flag is rounded on one side only, using the value f0_2.d returns for 10: the
        // top-left slots 0 and 1 in landscape, the top-right slots 2 and 3 in portrait.
        if (i == R.id.adv_flag) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(z ? 452984831 : 436207616);
            int avc = f0_2.d(view.getContext(), 10.0f);
            float[] radiiArr = new float[8];
            if (landscape) {
                radiiArr[0] = avc;
                radiiArr[1] = avc;
            } else {
                radiiArr[2] = avc;
                radiiArr[3] = avc;
            }
            gradientDrawable.setCornerRadii(radiiArr);
            view.setBackground(gradientDrawable);
            ((TextView) view).setTextColor(z ? 1728053247 : -1);
        } else if (i == R.id.adv_gift_title) {
            Context context = view.getContext();
            int res = R.color.rate_dialog_title_w;
            ((TextView) view).setTextColor(ToastUtil.getColor(context, z ? res : R.color.rate_dialog_title_b));
        } else if (i == R.id.adv_gift_des) {
            Context context = view.getContext();
            int res = R.color.rate_dialog_message_w;
            ((TextView) view).setTextColor(ToastUtil.getColor(context, z ? res : R.color.rate_dialog_message_b));
        } else if (i == R.id.adv_gift_skip) {
            int avc = f0_2.d(view.getContext(), 40.0f);
            Context context = view.getContext();
            int res = z ? R.color.appwall_color_install_blue : R.color.appwall_color_install_green;
            view.setBackground(ToastUtil.createRipple(ToastUtil.getColor(context, res), avc, 654311423));
        } else if (i == R.id.adv_rate_title) {
            Context context = view.getContext();
            int res = R.color.rate_dialog_title_w;
            ((TextView) view).setTextColor(ToastUtil.getColor(context, z ? res : R.color.rate_dialog_title_b));
        } else if (i == R.id.adv_rate_details) {
            Context context = view.getContext();
            int res = R.color.rate_dialog_message_w;
            ((TextView) view).setTextColor(ToastUtil.getColor(context, z ? res : R.color.rate_dialog_message_b));
        } else if (i == R.id.adv_rate_rate || i == R.id.adv_rate_later) {
            // Rate and later share one style: a ripple background and a color state list for the
            // text, with separate light and dark values.
            view.setBackground(ToastUtil.createRipple(
                    z ? 452984831 : -1118482,
                    f0_2.d(ownerActivity, 8.0f),
                    z ? 452984831 : 436207616
            ));
            ((TextView) view).setTextColor(
                    z ? ColorStateUtils.create(-1, -2130706433) : ColorStateUtils.create(-11711155, 1615678797)
            );
        }
    }

    private void buildLayout(boolean isDarkTheme) {
        // Replaces the whole content view, so every reference below is looked up again on each
        // rebuild.
        setContentView(landscape ? R.layout.adv_rate_dialog_land : R.layout.adv_rate_dialog);

        emojiView = (ImageView) findViewById(R.id.adv_rate_emoji);
        starController = new StarRatingController((ViewGroup) findViewById(R.id.adv_rate_star_container));
        starController.setListener(this);

        rateButton = (TextView) findViewById(R.id.adv_rate_rate);
        // Stays disabled until applyRating runs for a picked star.
        rateButton.setEnabled(false);
        View laterButton = findViewById(R.id.adv_rate_later);

        rateButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

        ConfigurationLinearLayout container = (ConfigurationLinearLayout) findViewById(R.id.adv_rate_container);
        container.setConfigurationListener(this);
        // Rebuilds the layout if the current orientation differs
        onConfigurationChanged(ownerActivity.getResources().getConfiguration());

        // A stub can be inflated only once per layout, and the parent check skips one already
        // replaced; since each rebuild sets a fresh content view, the gift entry is inflated again
        // each time.
        if (gift != null) {
            ViewStub stub = (ViewStub) findViewById(R.id.adv_rate_stub);
            if (stub != null && stub.getParent() != null) {
                View vanishContent = stub.inflate();
                if (vanishContent != null) {
                    ImageView giftIcon = (ImageView) vanishContent.findViewById(R.id.adv_gift_icon);
                    TextView giftTitle = (TextView) vanishContent.findViewById(R.id.adv_gift_title);
                    TextView galleVioName = (TextView) vanishContent.findViewById(R.id.adv_gift_des);
                    app.alertfactory.AppWallManager.showGiftIcon(giftIcon, gift.getIconUrl());
                    giftTitle.setText(gift.getTitle());
                    galleVioName.setText(gift.getDescription());
                    // The gift is stored as a tag so onClick can tell the gift entry apart from
                    // the buttons.
                    vanishContent.setTag(R.id.adv_gift_icon, gift);
                    vanishContent.setOnClickListener(this);
                }
            }
        }

        // Breadth-first theming walk from the rate container: each group and each child with a
        // nonzero id is recolored, and child groups are queued.
        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add(container);
        while (!queue.isEmpty()) {
            ViewGroup node = queue.remove(0);
            if (node.getId() != 0) {
                applyThemeColor(node, node.getId(), isDarkTheme);
            }
            int count = node.getChildCount();
            for (int i = 0; i < count; i++) {
                View childAt = node.getChildAt(i);
                if (childAt.getId() != 0) {
                    applyThemeColor(childAt, childAt.getId(), isDarkTheme);
                }
                if (childAt instanceof ViewGroup) {
                    queue.add((ViewGroup) childAt);
                }
            }
        }
    }

    /**
     * Updates the emoji and the rate button when the user picks a star.
     */
    public void applyRating(int index) {
        if (AppHelpers.isDebug()) {
            Log.i("RateDialog", "onRate index:" + index);
        }
        // Changed emoji
        int emoji;
        // Example: index 2 picks emojiIcons[2], index 7 would wrap to emojiIcons[2] through the
        // modulo, and -1 picks emojiIcons[4].
        if (index < 0) {
            emoji = emojiIcons[4];
        } else {
            emoji = emojiIcons[index % emojiIcons.length];
        }
        emojiView.setImageResource(emoji);

        // Animate emoji
        ImageView emojiAnimator = emojiView;
        // Built lazily and reused; each call restarts the same 300 ms elastic pop from zero to
        // full size around the center.
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setInterpolator(new ElasticInterpolator());
            scaleAnimation.setDuration(300L);
        }
        emojiAnimator.startAnimation(scaleAnimation);

        // Enable rate button
        rateButton.setEnabled(true);

        Context context = getContext();
        // Indices 3 and above count as a positive rating. The rated flag is stored, ad suppression
        // is turned off, and the dialog closes at once, running the pending action with exitAction
        // false.
        if (index >= 3) {
            GiftVersionStore.setRated(true);
            DeviceIds.onRateCompleted();
            DeviceIds.setSuppressAd(false);
            AdManager.getInstance().getClass();
            ToastUtil.resetAppState(context);
            dismissCurrent();
            requestDismiss(true, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog and runs the pending action with exitAction true.
        dismissCurrent();
        requestDismiss(false, true);
    }

    @Override
    public void onClick(View view) {
        if (R.id.adv_rate_later == view.getId()) {
            // With a star selected, later shows a tip and stores the not-rated state; with no star
            // it only closes.
            if (starController.getSelectedIndex() >= 0) {
                ToastUtil.showTip(getContext(), R.string.adv_rate_tip_2);
                GiftVersionStore.setRated(false);
                DeviceIds.onRateLater();
                DeviceIds.setSuppressAd(!suppressAd);
            }
            dismissCurrent();
            requestDismiss(false, true);
        } else if (R.id.adv_rate_rate == view.getId()) {
            // Rate does the same bookkeeping as later with a selection, but passes exitAction
            // false.
            ToastUtil.showTip(getContext(), R.string.adv_rate_tip_2);
            GiftVersionStore.setRated(false);
            DeviceIds.onRateLater();
            DeviceIds.setSuppressAd(!suppressAd);
            dismissCurrent();
            requestDismiss(true, false);
        } else {
            // Any other clickable view is the gift entry, recognized by the GiftEntity tag;
            // opening it leaves the dialog open.
            Object tag = view.getTag(R.id.adv_gift_icon);
            if (tag instanceof GiftEntity) {
                GiftEntity entity = (GiftEntity) tag;
                AppWallManager.getInstance().openGift(entity);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuild the layout when the orientation changes
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean debug = Logger.isInCompany;
        // Rebuilds only on a real orientation change. The field is updated first, so the call
        // inside buildLayout, given the same orientation, finds no difference and does not rebuild
        // again.
        if (this.landscape != landscape) {
            this.landscape = landscape;
            buildLayout(darkTheme);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Uses the same DeviceIds show and dismiss hooks as ExitDialog.
        DeviceIds.onExitDismissed();
        instance = null;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        DeviceIds.onExitShown();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rechecks orientation through AppUtils when focus returns and rebuilds on a mismatch.
        if (hasFocus && ownerActivity != null) {
            boolean orientation = AppUtils.isContextLandscape(ownerActivity);
            if (landscape != orientation) {
                landscape = orientation;
                buildLayout(darkTheme);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Attributes are applied after super.show(), and the transparent drawable is then replaced
        // by the themed background.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.horizontalMargin = 0.0f;
            attributes.dimAmount = 0.6f;
            attributes.windowAnimations = 0;
            getWindow().setAttributes(attributes);
            getWindow().setBackgroundDrawableResource(darkTheme ? R.drawable.adv_rate_dialog_bg_b : R.drawable.adv_rate_dialog_bg);
        }
    }

    public RateDialog(Activity activity, ExitPair pair, boolean darkTheme, boolean showGift, boolean suppressAd) {
        super(activity, R.style.AdvDialogTheme);
        this.pendingAction = pair;
        ownerActivity = activity;
        this.darkTheme = darkTheme;
        // A gift is picked only when the caller asks for one and the app wall config enables
        // gifts.
        boolean showVanish = showGift && AppWallManager.getInstance().getConfig().isGiftEnabled();
        this.suppressAd = suppressAd;
        gift = showVanish ? (GiftEntity) AppWallManager.getInstance().getGifts().getRandomGift(new GiftFilter()) : null;
        // Set before buildLayout so the first inflation uses the matching portrait or landscape
        // layout.
        landscape = AppUtils.isLandscape(activity.getResources().getConfiguration());
        buildLayout(darkTheme);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    /**
     * Closes whichever RateDialog is tracked, swallowing errors and clearing the reference in
     * finally.
     */
    public static void dismissCurrent() {
        try {
            if (instance != null) {
                instance.dismiss();
            }
        } catch (Exception e) {
            boolean debug = Logger.isInCompany;
        } finally {
            instance = null;
        }
    }

    /**
     * Closes the tracked dialog only when the given activity owns it.
     */
    public static void dismissFor(Activity activity) {
        try {
            RateDialog dialog = instance;
            if (dialog != null && dialog.ownerActivity == activity) {
                dialog.dismiss();
                instance = null;
            }
        } catch (Exception e) {
        }
    }

    private void requestDismiss(boolean rateAction, boolean exitAction) {
        // The pending action runs on the main thread 50 ms after the dismissal has been requested.
        MainThreadExecutor.getInstance().postDelayed(() -> runPending(this, rateAction, exitAction), 50L);
    }

    public static void showRateDialog(Activity activity, ExitPair pair, boolean darkTheme, boolean showVanish, boolean suppressAd) {
        // A missing or finishing activity shows nothing, and the pending action is not run.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        instance = new RateDialog(activity, pair, darkTheme, showVanish, suppressAd);
        instance.show();
    }
}
