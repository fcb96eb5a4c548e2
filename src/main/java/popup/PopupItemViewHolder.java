/*
 * Holds the views of one popup row, looked up once when the row is inflated, so PopupAdapter can
 * rebind recycled rows without calling findViewById again. The holder is stored as a tag on the
 * row's root view, and the getters return the cached views unchanged.
 */
package popup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tool.music.ringtonemaker.R;

public final class PopupItemViewHolder
{
    private View root;
    private ImageView leftIcon, rightIcon;
    private TextView textView;
    private ImageView arrow;

    PopupItemViewHolder(@NonNull View view)
    {
        this.root = view;
        this.leftIcon = view.findViewById(R.id.b_popup_left_icon);
        this.rightIcon = view.findViewById(R.id.b_popup_right_icon);
        this.textView = view.findViewById(R.id.b_popup_text);
        this.arrow = view.findViewById(R.id.b_popup_arrow);
    }

    public final ImageView getArrow() {
        return this.arrow;
    }

    public final View getRoot() {
        return this.root;
    }

    public final ImageView getLeftIcon() {
        return this.leftIcon;
    }

    public final ImageView getRightIcon() {
        return this.rightIcon;
    }

    public final TextView getTextView() {
        return this.textView;
    }
}
