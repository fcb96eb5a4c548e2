/*
 * Shows a small bubble view as a drop-down under an anchor view, with its arrow placed to line up
 * with the anchor. The constructor builds one PopupWindow, and every later show call reuses it,
 * inflating fresh content into it each time.
 */
package app.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.f0_2;

import tool.music.ringtonemaker.R;

public final class BubblePopup {
    private final AppCompatActivity activity;
    private PopupWindow popupWindow;
    private int yOffset;

    public BubblePopup(AppCompatActivity activity) {
        this.activity = activity;
        this.popupWindow = new PopupWindow(activity);
        // Transparent background, wrap-content width and height (-2), outside touchable and no
        // animation.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setWidth(-2);
        this.popupWindow.setHeight(-2);
        this.popupWindow.setAnimationStyle(0);
    }

    public final void show(View view) {
        this.yOffset = 0;
        View contentView = LayoutInflater.from(this.activity).inflate(R.layout.bubble_view, null);
        View arrow = contentView.findViewById(R.id.arrow);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        // Measure specs of mode 0 are UNSPECIFIED, so the arrow measures at its own preferred
        // size.
        arrow.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, 0));
        // Position the arrow so it points at the middle of the anchor
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        // The right margin is half the anchor's width less the value f0_2.d gives for 14, so a
        // wider anchor moves the arrow further from the right edge.
        layoutParams.rightMargin = (view.getWidth() / 2) - f0_2.d(this.activity, 14.0f);
        arrow.setLayoutParams(layoutParams);
        this.popupWindow.setContentView(contentView);
        // Drops below the anchor, shifted sideways by the value f0_2.d gives for 12; yOffset is
        // reset to 0 at the start of each call.
        this.popupWindow.showAsDropDown(view, f0_2.d(this.activity, 12.0f), this.yOffset);
    }
}
