/*
 * Lists the four clip uses from NAMES. On selection it matches the chosen title resource back to
 * its index and reports the type at the same index in TYPES, together with the name. The popup is
 * dismissed first, so it closes even when nothing matches.
 */
package app.popup;

import android.view.View;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;

import popup.ListPopup;
import popup.PopupMenuItem;

import tool.music.ringtonemaker.R;

/**
 * Picks what a saved clip is for: ringtone, notification, alarm or music.
 */
public final class RingtoneTypePopup extends ListPopup {
    private static final int[] NAMES = {R.string.ring_type_0, R.string.set_notifaction, R.string.set_alarm, R.string.set_music};
    /**
     * Parallel to NAMES: it must keep the same length and order, because onItemSelected reads both
     * arrays with one index.
     */
    private static final int[] TYPES = {8, 4, 2, 1};

    private final OnRingtoneTypeListener listener;

    public RingtoneTypePopup(BActivity activity, OnRingtoneTypeListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected ArrayList<PopupMenuItem> createItems() {
        ArrayList<PopupMenuItem> items = new ArrayList<>();
        for (int name : NAMES) {
            items.add(PopupMenuItem.ofTitleRes(name));
        }
        return items;
    }

    @Override
    protected void onItemSelected(PopupMenuItem item) {
        dismiss();
        // Example: picking the set_alarm title matches index 2 and reports type 2 with
        // R.string.set_alarm.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i] == item.getTitleRes()) {
                if (this.listener != null) {
                    this.listener.setRingtoneType(TYPES[i], NAMES[i]);
                }
                return;
            }
        }
    }

    /** Opens the list under the anchor. */
    @Override
    public void show(View anchor) {
        // While the popup is not shown it opens anchored to the view; otherwise the base show
        // handles the call.
        if (!this.shown) {
            showAnchored(anchor);
            return;
        }
        super.show(anchor);
    }
}
