/*
 * Base for popup windows. The constructor builds a PopupWindow and a FrameLayout holding the
 * inflated list layout, then calls the setup() hook for subclasses. Every instance is recorded in
 * one static list shared by all popups; onDismiss drops it again and dismissAll closes and clears
 * everything. Subclasses shape placement through getOffset and getGravity, which show() passes to
 * showAtLocation.
 */
package popup;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.Iterator;

import tool.music.ringtonemaker.R;

public abstract class BasePopup implements PopupWindow.OnDismissListener
{
    protected FrameLayout container;
    protected boolean shown = false;
    protected BActivity activity;
    protected PopupWindow popupWindow;

    /**
     * Shared across all popups in the process; an entry stays until onDismiss or dismissAll
     * removes it.
     */
    private static final ArrayList
    activePopups
    = new ArrayList();

    @Override
    public final void onDismiss()
    {
        ArrayList<BasePopup> list = activePopups;
        Iterator<BasePopup> it = list.iterator();
        while (it.hasNext()) {
            BasePopup item = it.next();
            if (item == this) {
                it.remove();
            }
        }
        // The subclass hook runs only after this popup has left the shared list.
        this.onDismissed();
    }

    protected void onDismissed() {}

    protected void setup() {}

    public final void dismiss()
    {
        this.popupWindow.dismiss();
    }

    protected @NonNull
    int[] getOffset(@NonNull View view)
    {
        return new int[]{0, 0};
    }

    protected int getGravity()
    {
        return Gravity.START | Gravity.TOP;
    }

    protected void show(@NonNull View view)
    {
        int[] position = this.getOffset(view);
        synchronized (BasePopup.class)
        {
            if (!activePopups.contains(this)) {
                activePopups.add(this);
            }
        }
        this.popupWindow.showAtLocation(
                view, this.getGravity(),
                position[0], position[1]);
    }

    public BasePopup(@NonNull BActivity ctx)
    {
        this.activity = ctx;
        this.popupWindow = new PopupWindow(this.activity);
        this.container = new FrameLayout(this.activity);
        View inflated = this.activity.getLayoutInflater().inflate(
                R.layout.b_popupwindow_list,
                this.container, false);
        this.container.addView(inflated);
        // Runs before any subclass constructor body, so overrides of setup() can rely only on the
        // fields this constructor has already set.
        this.setup();

        // track every open popup so dismissAll() can close them
        synchronized (BasePopup.class)
        {
            if (!activePopups.contains(this)) {
                activePopups.add(this);
            }
        }
    }

    public static void dismissAll()
    {
        ArrayList list = activePopups;

        Iterator it = list.iterator();
        while (it.hasNext())
        {
            BasePopup item = (BasePopup) it.next();;
            if (item != null)
            {
                try
                {
                    // Clearing the listener first stops onDismiss from removing entries while this
                    // loop is iterating the same list, which would break the iterator; onDismissed
                    // is called by hand instead.
                    item.popupWindow.setOnDismissListener(null);
                    item.popupWindow.dismiss();
                    item.onDismissed();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Removes the entry even when dismissing threw, so every visited entry is dropped,
            // null or failed ones too.
            it.remove();
        }
    }
}
