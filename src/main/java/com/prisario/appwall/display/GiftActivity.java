/*
 * Shows a plain ListView screen whose rows are built in code, and registers itself as a gift
 * observer for its lifetime. onCreate asks the gift source to check for updates, then runs
 * onDataChanged once. Each later change notice reruns the same filter over the source's list and
 * passes newly listed unseen gifts to updateGift with true. When any were passed, it notifies the
 * source's listener. A tap hands the gift at that position to AppWallManager.openGift.
 */
package com.prisario.appwall.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.gift.AppWallManager;
import app.wall.gift.AppWallDataListener;
import app.wall.gift.GiftDataSource;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app wall: every gift that is not installed or excluded, newest list order; tapping one opens it.
 * The list follows the gift data while the screen is open; what it lists counts as seen.
 */
public class GiftActivity extends Activity implements AppWallDataListener {
    /**
     * Filtered copy that the adapter and the click handler both index by position. It is rebuilt
     * before notifyDataSetChanged, so a row position always matches a gift here.
     */
    private final ArrayList<GiftEntity> gifts = new ArrayList<>();
    private GiftAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftActivity.class);
        // A context that is not an Activity has no task to start into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK for startActivity to succeed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Context context) {
        start(context);
    }

    public static void e0(Activity activity) {
        start(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new GiftAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                AppWallManager.getInstance().openGift(gifts.get(position)));
        setContentView(listView);
        // The adapter is created first because onDataChanged calls notifyDataSetChanged on it, and
        // a change reported right after registering would otherwise find it null.
        AppWallManager.getInstance().addGiftObserver(this);
        AppWallManager.getInstance().getGifts().checkSubUpdate();
        onDataChanged();
    }

    @Override
    public void onDataChanged() {
        GiftDataSource source = AppWallManager.getInstance().getGifts();
        // Records whether this pass passed at least one unseen gift to updateGift, so the listener
        // is notified only when something changed.
        boolean marked = false;
        gifts.clear();
        for (Object item : (List) source.getGifts()) {
            GiftEntity gift = (GiftEntity) item;
            if (!gift.isInstalled() && !gift.isExcluded()) {
                gifts.add(gift);
                if (!gift.isSeen()) {
                    // Called once for each unseen gift that passes the filter. Installed or
                    // excluded gifts are left untouched.
                    source.updateGift(gift, true);
                    marked = true;
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The badges drop what was just listed.
        if (marked) {
            source.getListener().notifyDataChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the manager stops calling back into a destroyed activity.
        AppWallManager.getInstance().removeGiftObserver(this);
        super.onDestroy();
    }

    private final class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is only ever a row this adapter built, so the cast holds. A new row is
            // built only when there is none to reuse.
            LinearLayout row = (LinearLayout) convertView;
            float density = getResources().getDisplayMetrics().density;
            if (row == null) {
                // 12 dp and 48 dp are converted to pixels by density: at density 2.0 the padding
                // is 24 px and the icon 96 px square.
                int pad = Math.round(12 * density);
                row = new LinearLayout(GiftActivity.this);
                row.setPadding(pad, pad, pad, pad);
                ImageView icon = new ImageView(GiftActivity.this);
                int size = Math.round(48 * density);
                row.addView(icon, new LinearLayout.LayoutParams(size, size));
                LinearLayout texts = new LinearLayout(GiftActivity.this);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(pad, 0, 0, 0);
                texts.addView(new TextView(GiftActivity.this));
                texts.addView(new TextView(GiftActivity.this));
                row.addView(texts);
            }
            // Reused rows get their icon and both texts set again on every call, so content from
            // the row's old position is overwritten.
            GiftEntity gift = gifts.get(position);
            app.alertfactory.AppWallManager.showGiftIcon((ImageView) row.getChildAt(0), gift.getIconUrl());
            LinearLayout texts = (LinearLayout) row.getChildAt(1);
            ((TextView) texts.getChildAt(0)).setText(gift.getTitle());
            ((TextView) texts.getChildAt(1)).setText(gift.getDescription());
            return row;
        }
    }
}
