/*
 * Adapter that turns a ListPopup's PopupMenuItem list into rows. Each row view keeps a
 * PopupItemViewHolder as a tag, so recycled rows skip view lookups. Title binding is handed back
 * to the owning popup's bindItemText. The adapter itself styles the icon, hides the unused parts
 * and sets the row background, picking colours by whether the current theme is a DefaultTheme.
 */
package popup;

import app.skin.AdsManager;
import app.util.ToastUtil;
import app.util.ViewStateUtils2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;

import java.util.List;

import tool.music.ringtonemaker.R;

final class PopupAdapter extends BaseAdapter {
    private List items;
    final ListPopup owner;
    private LayoutInflater inflater;

    @NonNull
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PopupItemViewHolder holder;
        ListPopup popup = this.owner;
        if (convertView == null) {
            convertView =
                    inflater.inflate(R.layout.b_popupwindow_list_item, parent, false);
            convertView.getContext();
            holder = new PopupItemViewHolder(convertView);
            popup.getClass();
            // The tag is keyed by R.id.b_popup_text and the recycled branch reads it back with the
            // same key; changing one without the other breaks the cast.
            convertView.setTag(R.id.b_popup_text, holder);
        } else {
            holder = (PopupItemViewHolder) convertView.getTag(R.id.b_popup_text);
        }

        androidx.privacysandbox.ads.adservices.topics.e_2 theme = AdsManager.getInstance().getTheme();
        PopupMenuItem item = this.getItem(position);
        ImageView left = holder.getLeftIcon();

        popup.getClass();
        item.getClass();
        // The left icon, and the arrow below, are hidden on every row, recycled ones included,
        // because a reused view may keep its earlier visibility.
        left.setVisibility(View.GONE);
        popup.bindItemText(holder.getTextView(), item, theme);
        
        ImageView right = holder.getRightIcon();

        if (item.hasIcon()) {
            right.setVisibility(View.VISIBLE);
            right.setImageResource(item.getIconRes());
            theme.getClass();
            ImageViewCompat.setImageTintList(right, ViewStateUtils2.createSelectorTint(!(theme instanceof app.theme.DefaultTheme) ? 1711276032 : -2130706433, theme.j(), !(theme instanceof app.theme.DefaultTheme) ? 1291845632 : 1627389951));
            // The selected state follows the item's checked flag, which lets a selector icon such
            // as the one from PopupMenuItem.ofChecked show it.
            right.setSelected(item.isChecked());
        } else {
            // Hidden explicitly because a recycled row may have shown an icon before.
            right.setVisibility(View.GONE);
        }

        holder.getArrow().setVisibility(View.GONE);
        View rootView = holder.getRoot();
        theme.getClass();
        rootView.setBackground(ToastUtil.createItemBackground(!(theme instanceof app.theme.DefaultTheme) ? 436207616 : 654311423));
        return convertView;
    }

    PopupAdapter(ListPopup pop, List lis, LayoutInflater li) {
        super();
        this.owner = pop;
        this.items = lis;
        this.inflater = li;
    }

    @Override
    public final PopupMenuItem getItem(int index) {
        return (PopupMenuItem) this.items.get(index);
    }

    @Override
    public final int getCount() {
        List localList = this.items;
        // A null list counts as empty.
        return localList == null ? 0 : localList.size();
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }
}
