package dialog;

import android.view.View;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;

import app.editor.EventBus;
import app.ringtone.util.AppPreferences;
import app.theme.ThemePreferences;
import popup.ListPopup;
import popup.PopupMenuItem;

import tool.music.ringtonemaker.R;

/**
 * The sort menu of the audio lists: title, artist, duration, date added or A–Z (with the letter
 * bar), and the order flip. Picking the current sort flips the order. The lists reload after a
 * change.
 */
public final class SortMenuDialog extends ListPopup {
    // Values stored under "key_main_sort": 0 title, 2 artist, 3 duration, 5 date, 6 A-Z.
    private static final int[] SORTS = {0, 2, 3, 5, 6};

    public SortMenuDialog(BActivity activity) {
        super(activity);
    }

    @Override
    protected ArrayList<PopupMenuItem> createItems() {
        int current = AppPreferences.getInstance().getInt(5, "key_main_sort");
        ArrayList<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.ofChecked(R.string.music_name, current == 0));
        items.add(PopupMenuItem.ofChecked(R.string.artist_name, current == 2));
        items.add(PopupMenuItem.ofChecked(R.string.music_duration, current == 3));
        // No string resource names these two; their titles are set as text.
        PopupMenuItem date = PopupMenuItem.ofChecked(0, current == 5);
        date.setTitle("Date");
        items.add(date);
        PopupMenuItem letters = PopupMenuItem.ofChecked(0, current == 6);
        letters.setTitle("A\u2013Z");
        items.add(letters);
        return items;
    }

    @Override
    protected void onItemSelected(PopupMenuItem item) {
        dismiss();
        int sort = SORTS[this.items.indexOf(item)];
        ThemePreferences preferences = AppPreferences.getInstance();
        if (sort == preferences.getInt(5, "key_main_sort")) {
            boolean reverse = preferences.getBoolean("key_main_sort_reverse", true);
            preferences.putBoolean2("key_main_sort_reverse", !reverse);
        } else {
            preferences.putInt2(sort, "key_main_sort");
        }
        EventBus.getInstance().notifyDataChanged();
    }

    /** Opens the menu under the toolbar. */
    @Override
    public void show(View anchor) {
        if (!this.shown) {
            showAnchored(anchor);
            return;
        }
        super.show(anchor);
    }
}
