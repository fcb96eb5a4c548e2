package menu;

import android.view.View;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;

import app.editor.ClipboardManager;
import popup.ListPopup;
import popup.PopupMenuItem;

import tool.music.ringtonemaker.R;

/**
 * The trim screen's "more" menu: copy, cut, paste (only with something on the clipboard), reset
 * the selection, and the tips. The picked row's title id goes to the listener.
 */
public final class AudioMenuPopup extends ListPopup {
    private final AudioMenuListener listener;

    public AudioMenuPopup(BActivity activity, AudioMenuListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected ArrayList<PopupMenuItem> createItems() {
        ArrayList<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.ofTitleRes(R.string.audio_editor_copy));
        items.add(PopupMenuItem.ofTitleRes(R.string.audio_editor_cut));
        if (ClipboardManager.getInstance().hasContent()) {
            items.add(PopupMenuItem.ofTitleRes(R.string.audio_editor_paste));
        }
        items.add(PopupMenuItem.ofTitleRes(R.string.audio_editor_reset));
        items.add(PopupMenuItem.ofTitleRes(R.string.audio_editor_tips));
        return items;
    }

    @Override
    protected void onItemSelected(PopupMenuItem item) {
        dismiss();
        if (this.listener != null) {
            this.listener.onClipboardAction(item.getTitleRes());
        }
    }

    /** Opens the menu under the anchor. */
    @Override
    public void show(View anchor) {
        if (!this.shown) {
            // Sets the window up once, then comes back here.
            showAnchored(anchor);
            return;
        }
        super.show(anchor);
    }
}
