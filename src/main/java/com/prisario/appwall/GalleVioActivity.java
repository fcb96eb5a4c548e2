/*
 * Shows one gift full-screen above a grid of other gifts and reports to a GalleVioListener when
 * the screen is shown, dismissed or cannot be shown. Because a listener cannot travel in an
 * Intent, start() parks it in the static listenerMap under a timestamp key and passes only the
 * key. onCreate() looks the listener up, fills the views and calls onDisplayed(). Each click on a
 * gift marks it seen, finishes and opens it. finish() and onDestroy() both report onDismissed(),
 * but clearCallback() nulls the callback, so it fires at most once and the map entry is freed.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.adv.AdvColors;
import com.prisario.adv.AdvDrawables;
import com.prisario.adv.AdvIds;
import com.prisario.adv.AdvLayouts;
import com.prisario.adv.listener.GalleVioListener;
import app.wall.gift.GiftDataSource;
import com.prisario.appwall.util.GiftTextUtil;
import com.lb.library.DisplayUtil;
import com.lb.library.DrawableUtil;
import com.lb.library.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GalleVioActivity extends Activity implements OnClickListener {
    private GiftEntity gift;
    private ArrayList giftList;
    private GalleVioListener callback;
    private String listenerKey;
    /**
     * Shared between start() and the activity instance; an entry stays until clearCallback()
     * removes it.
     */
    private static final Map listenerMap = new HashMap();

    public static void start(Context context, GiftEntity gift, ArrayList giftList, GalleVioListener listener) {
        Intent intent = new Intent(context, GalleVioActivity.class);
        // A null gift is reported at once and no activity is started.
        if (gift == null) {
            if (listener != null) {
                listener.onDisplayFailed("No Gift to display");
            }
            return;
        }
        intent.putExtra("KEY_GIFT", gift);
        if (listener != null) {
            // The key is a String so it can ride in the Intent; the activity reads it back in
            // onCreate().
            String key = String.valueOf(System.currentTimeMillis());
            listenerMap.put(key, listener);
            intent.putExtra("KEY_LISTENER", key);
        }
        intent.putParcelableArrayListExtra("KEY_GIFT_LIST", giftList);
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the gift with the other offered gifts; the exit controller hears of the screen as it
     * would of an interstitial (shown = opened, closed or not shown = closed).
     */
    public static void show(Activity activity, GiftEntity gift, ad.exit.InterstitialExitController controller) {
        ArrayList others = (ArrayList) app.gift.AppWallManager.getInstance().getGifts().query(new app.filter.GiftList(gift));
        start(activity, gift, others, new ExitControllerListener(controller));
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Both window settings must come before setContentView() for the title bar to be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            this.gift = (GiftEntity) intent.getParcelableExtra("KEY_GIFT");
            this.giftList = intent.getParcelableArrayListExtra("KEY_GIFT_LIST");
            this.listenerKey = intent.getStringExtra("KEY_LISTENER");
            // No key in the Intent means no listener was passed, so callback stays null.
            if (this.listenerKey != null) {
                this.callback = (GalleVioListener) listenerMap.get(this.listenerKey);
            }
        }
        // Failure is reported and clearCallback() runs before finish(), so finish() does not send
        // onDismissed() after onDisplayFailed().
        if (this.gift == null) {
            if (this.callback != null) {
                this.callback.onDisplayFailed("No Gift to display");
                clearCallback();
            }
            finish();
            return;
        }
        setContentView(AdvLayouts.activityGalleVio);
        ImageView iv_gift = (ImageView) findViewById(AdvIds.giftIcon);
        TextView tv_name = (TextView) findViewById(AdvIds.giftName);
        TextView tv_price = (TextView) findViewById(AdvIds.giftDetail);
        tv_name.setText(this.gift.getTitle());
        tv_price.setText(GiftTextUtil.format(this, this.gift.getDetail()));
        app.alertfactory.AppWallManager.showGiftIcon(iv_gift, this.gift.getIconUrl());
        iv_gift.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_price.setOnClickListener(this);
        findViewById(AdvIds.giftPanel).setOnClickListener(this);
        TextView tv_moreapp = (TextView) findViewById(AdvIds.giftAction);
        ViewUtil.setBackground(tv_moreapp, DrawableUtil.createRoundDrawable(
                getResources().getColor(AdvColors.giftActionBackground), DisplayUtil.dpToPx(this, 100.0f)));
        tv_moreapp.setOnClickListener(this);
        // The action icon is a square slightly larger than the text; for example, 42 px text plus
        // 4 sp at density 3 (12 px) gives 54 px.
        int textSize = ((int) tv_moreapp.getTextSize()) + DisplayUtil.spToPx(this, 4.0f);
        Drawable drawable = getResources().getDrawable(AdvDrawables.giftActionIcon);
        drawable.setBounds(0, 0, textSize, textSize);
        tv_moreapp.setCompoundDrawables(drawable, null, null, null);
        TextView btn = (TextView) findViewById(AdvIds.giftClose);
        // setFlags replaces the paint's whole flag set rather than adding one flag.
        btn.getPaint().setFlags(8);
        btn.setOnClickListener(this);
        ViewGroup gift_container = (ViewGroup) findViewById(AdvIds.giftContainer);
        // Gifts are matched to the container's existing child slots by index. Gifts beyond the
        // slot count are not shown, and spare slots stay INVISIBLE so they keep their space; 2
        // gifts in 4 slots leaves slots 2 and 3 blank.
        int giftCount = this.giftList.size();
        int childCount = gift_container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i >= giftCount) {
                gift_container.getChildAt(i).setVisibility(View.INVISIBLE);
            } else {
                GiftEntity gift = (GiftEntity) this.giftList.get(i);
                View giftView = gift_container.getChildAt(i);
                ImageView giftIcon = (ImageView) giftView.findViewById(AdvIds.giftItemIcon);
                TextView text = (TextView) giftView.findViewById(AdvIds.giftItemName);
                text.setText(gift.getTitle());
                app.alertfactory.AppWallManager.showGiftIcon(giftIcon, gift.getIconUrl());
                // onClick's fallback branch reads the gift from this tag.
                giftView.setTag(gift);
                giftView.setOnClickListener(this);
            }
        }
        // Signalled only once the views are populated.
        if (this.callback != null) {
            this.callback.onDisplayed();
        }
    }

    public void onClick(View v) {
        // Close only dismisses; nothing is marked or opened.
        if (v.getId() == AdvIds.giftClose) {
            finish();
        } else if (v.getId() == AdvIds.giftAction || v.getId() == AdvIds.giftIcon || v.getId() == AdvIds.giftName
                || v.getId() == AdvIds.giftDetail || v.getId() == AdvIds.giftPanel) {
            // The order is mark seen, then finish (which reports onDismissed), then open.
            markSeen(this.gift);
            finish();
            app.gift.AppWallManager.getInstance().openGift(this.gift);
        } else {
            // Any other clickable view is a grid slot whose tag was set in onCreate().
            GiftEntity gift = (GiftEntity) v.getTag();
            markSeen(gift);
            finish();
            app.gift.AppWallManager.getInstance().openGift(gift);
        }
    }

    protected void onDestroy() {
        // Covers exits that do not pass through finish(); if finish() already ran, callback is
        // null here.
        if (this.callback != null) {
            this.callback.onDismissed();
            clearCallback();
        }
        super.onDestroy();
    }

    public void finish() {
        super.finish();
        if (this.callback != null) {
            this.callback.onDismissed();
            clearCallback();
        }
    }

    /**
     * Nulling callback is what makes onDismissed() fire only once across finish() and onDestroy().
     */
    private void clearCallback() {
        if (this.listenerKey != null) {
            listenerMap.remove(this.listenerKey);
        }
        this.callback = null;
    }

    /**
     * Matches by equals() rather than identity, so the gift passed in need not be the stored
     * instance. Only the first equal entry is flagged, and nothing happens on a null gift or a
     * null data source.
     */
    private static void markSeen(GiftEntity gift) {
        GiftDataSource sc = app.gift.AppWallManager.getInstance().getGifts();
        if (gift != null && sc != null) {
            for (Object item : sc.getGifts()) {
                GiftEntity next = (GiftEntity) item;
                if (next.equals(gift)) {
                    next.setSeen(true);
                    return;
                }
            }
        }
    }
}
