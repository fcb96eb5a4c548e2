/*
 * Describes one popup row: a title taken from a string resource or from an explicit override, an
 * optional icon and a checked flag. ofTitleRes makes a plain row with no icon, because iconRes
 * stays 0. ofChecked adds a selector icon, and PopupAdapter sets that icon's selected state from
 * the checked flag.
 */
package popup;

import androidx.annotation.NonNull;

import com.prisario.base.activity.BActivity;

import tool.music.ringtonemaker.R;

public final class PopupMenuItem
{
    private int titleRes;
    private String title;

    private boolean checked;
    private int iconRes;

    @NonNull
    public static PopupMenuItem ofTitleRes(int res)
    {
        PopupMenuItem item = new PopupMenuItem();
        item.titleRes = res;
        return item;
    }

    @NonNull
    public static PopupMenuItem ofChecked(int res, boolean checked)
    {
        PopupMenuItem item = new PopupMenuItem();
        item.titleRes = res;
        item.checked = checked;
        item.iconRes = R.drawable.b_vector_menu_single_selector;
        return item;
    }

    public final int getIconRes()
    {
        return this.iconRes;
    }

    @NonNull
    public final String getTitle(@NonNull BActivity ctx)
    {
        // A title set through setTitle wins over the resource; passing null brings back the
        // resource title.
        return this.title != null ? this.title : ctx.getString(this.titleRes);
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    public final boolean hasIcon() {
        return this.iconRes != 0;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final void setTitle(String nt)
    {
        this.title = nt;
    }
}
