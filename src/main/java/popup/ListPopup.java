/*
 * Popup that shows a list of PopupMenuItem rows under an anchor view. The list, its adapter and
 * the click listeners are wired in setup(), which the base constructor calls, so createItems()
 * supplies the rows at construction time. showAnchored configures the window on its first call
 * only, then places it through getOffset and getGravity. Taps go to onItemSelected, while long
 * presses are not consumed.
 */
package popup;

import app.skin.AdsManager;
import app.util.ToastUtil;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.f0_2;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tool.music.ringtonemaker.R;

public abstract class ListPopup extends BasePopup implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    protected View anchorView;
    protected ListView listView;
    protected List<PopupMenuItem> items;

    protected Drawable getBackground()
    {
        return AdsManager.getInstance().getTheme().h();
    }

    protected void bindItemText(@NonNull TextView tv, @NonNull PopupMenuItem item, @NonNull androidx.privacysandbox.ads.adservices.topics.e_2 theme)
    {
        tv.setText(item.getTitle(this.activity));
        theme.getClass();
        tv.setTextColor(!(theme instanceof app.theme.DefaultTheme) ? -570425344 : -1);
        // Size unit 2 is TypedValue.COMPLEX_UNIT_SP, so titles are 16sp and scale with the user's
        // font setting.
        tv.setTextSize(2, 16.0F);
    }

    @Override
    protected final void setup()
    {
        this.listView = this.container.findViewById(R.id.listView);
        // This runs from the base constructor, so createItems() executes before the subclass
        // constructor body and must not rely on fields that body sets.
        this.items = this.createItems();
        PopupAdapter adapter = new PopupAdapter(
                this, this.items,
                this.activity.getLayoutInflater());
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
    }

    @NonNull
    protected abstract ArrayList<PopupMenuItem> createItems();

    protected abstract void onItemSelected(@NonNull PopupMenuItem item);

    public final void showAnchored(@NonNull View anchorView)
    {
        this.anchorView = anchorView;
        // Window settings are applied once; later calls only store the new anchor and show the
        // popup again.
        if (!shown)
        {
            shown = true;
            popupWindow.setContentView(this.container);
            // The width must be set before show(), because subclasses such as RightAlignedPopup
            // read popupWindow.getWidth() inside getOffset.
            popupWindow.setWidth(this.measureWidth());
            // -2 is WRAP_CONTENT, so the height follows the number of rows.
            popupWindow.setHeight(-2);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(this.getBackground());
            popupWindow.setAnimationStyle(R.style.PopupAnim);
            // Registering this as the listener is what lets BasePopup.onDismiss remove the popup
            // from the shared list.
            popupWindow.setOnDismissListener(this);
        }

        this.show(anchorView);
    }

    @Override
    public final void onItemClick(
            AdapterView<?> parent, View view,
            int position, long id)
    {
        PopupMenuItem item =
                (PopupMenuItem) ((PopupAdapter) parent.getAdapter())
        .getItem(position);
        item.getClass();
        this.onItemSelected(item);
    }

    @Override
    public final boolean onItemLongClick(
            AdapterView<?> parent, View view,
            int position, long id)
    {
        PopupAdapter adapter = ((PopupAdapter) parent.getAdapter());
        PopupMenuItem item = adapter.getItem(position);
        item.getClass();
        return false;
    }

    @Override
    protected @NonNull
    int[] getOffset(@NonNull View view)
    {
        int[] offset = new int[2];
        view.getLocationOnScreen(offset);
        // The horizontal offset is zero, so with the gravity from getGravity the popup hugs the
        // right edge in left-to-right layouts and the left edge in right-to-left ones.
        offset[0] = 0;
        int screenSize = activity.getResources().getConfiguration().screenLayout;

        // Masks the size class out of screenLayout; large and xlarge screens take the second
        // branch.
        boolean large = (screenSize & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;

        if (!large)
        {
            // Places the popup just under the anchor, overlapping its bottom by 8 pixels: an
            // anchor whose top is at y=100 and whose height is 48 gives y=140.
            offset[1] = offset[1] + view.getHeight() - 8;
        }
        else
        {
            int padding = f0_2.d(activity, 5.0F);
            offset[1] += view.getHeight() - padding;
        }

        return offset;
    }

    protected final int measureWidth()
    {
        return this.measureItems(this.items);
    }

    protected int measureItems(@NonNull List list)
    {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; this paint measures every title to find the widest one.
        Paint paint = new Paint(1);
        paint.setTextSize(f0_2.o(activity, 16.0F));
        boolean hasRightIcon = false;
        float maxWidth = 0.0F;
        Iterator iterator = list.iterator();
        while (iterator.hasNext())
        {
            PopupMenuItem obj = (PopupMenuItem) iterator.next();

            if (!hasRightIcon && obj.hasIcon())
                hasRightIcon = true;

            obj.getClass();
            maxWidth = Math.max(maxWidth, paint.measureText(obj.getTitle(activity)));
        }

        int padding = f0_2.d(activity, 64.0F);
        float totalWidth = maxWidth + padding;
        // The extra width is added once if any row has an icon, not once for each icon row.
        if (hasRightIcon)
            totalWidth += f0_2.d(activity, 32.0F);

        int minWidth = f0_2.d(activity, 168.0F);
        // The result never drops below the fixed minimum, so short titles still give a popup of
        // that width.
        return Math.max(minWidth, (int)totalWidth);
    }

    public ListPopup(@NonNull BActivity bActivity) {
        super(bActivity);
    }

    @Override
    protected int getGravity()
    {
        return ToastUtil.isRtl(this.activity) ? (Gravity.LEFT | Gravity.TOP) : (Gravity.TOP | Gravity.RIGHT);
    }
}
