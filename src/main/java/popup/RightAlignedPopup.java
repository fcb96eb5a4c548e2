/*
 * List popup that places itself directly below its anchor, measuring x from the screen's left
 * edge.
 */
package popup;

import app.util.ToastUtil;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.view.f0_2;

import com.prisario.base.activity.BActivity;

public abstract class RightAlignedPopup extends ListPopup
{

    @Override @NonNull
    protected final int[] getOffset(@NonNull View view)
    {
        PopupWindow popupWindow = this.popupWindow;
        Context ctx = view.getContext();
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        if (!ToastUtil.isRtl(ctx))
        {
            // Lines the popup's right edge up with the anchor's right edge, then shifts it right
            // by a fixed amount: an anchor at x=300 that is 48 wide, with a 200-wide popup, gives
            // 148 before the shift. In right-to-left layouts x stays at the anchor's left edge.
            int left = position[0] + view.getWidth() - popupWindow.getWidth();
            position[0] = left + f0_2.d(ctx, 12.0F);
        }
        position[1] = position[1] + view.getHeight();
        return position;
    }

    @Override
    protected final int getGravity()
    {
        return Gravity.LEFT | Gravity.TOP;
    }

    public RightAlignedPopup(@NonNull BActivity bActivity) { super(bActivity); }
}
