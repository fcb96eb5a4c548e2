/*
 * Builds a title bar lazily. initLayout adds the back arrow, a title that fills the remaining
 * width and a hidden text action, and it does nothing on later calls. Each setter calls initLayout
 * first, so the setters and refresh work in any order. setRightAction fills in the action, but the
 * action stays hidden until refresh finds that it has text. The back arrow forwards to the host
 * Activity's onBackPressed.
 */
package com.prisario.ringtone.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain title bar: a back arrow that closes the activity, a title, and an optional text action
 * on the right.
 */
public class CustomToolbarLayout extends LinearLayout {
    private ImageView backView;
    private TextView titleView;
    private TextView actionView;

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Builds the back arrow, the title and the (hidden) right action once. */
    public void initLayout() {
        // A non-null title view means the children already exist; without this check a second call
        // would add a duplicate set.
        if (this.titleView != null) {
            return;
        }
        Context context = getContext();
        // 48dp is both the back button's square size and the action's height.
        int size = dp(48);
        this.backView = new ImageView(context);
        this.backView.setScaleType(ImageView.ScaleType.CENTER);
        // Reads the theme's up-arrow drawable and borderless ripple background; the TypedArray
        // must be recycled once both have been read.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator, android.R.attr.selectableItemBackgroundBorderless});
        this.backView.setImageDrawable(a.getDrawable(0));
        this.backView.setBackground(a.getDrawable(1));
        a.recycle();
        this.backView.setOnClickListener(v -> {
            // A view's context need not be an Activity; when it is not, the back tap does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        addView(this.backView, new LayoutParams(size, size));

        this.titleView = new TextView(context);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        this.titleView.setSingleLine(true);
        this.titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        // Width 0 with weight 1 lets the title take all the space between the arrow and the
        // action, and long text is ellipsized at the end.
        addView(this.titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        this.actionView = new TextView(context);
        this.actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        this.actionView.setGravity(Gravity.CENTER);
        this.actionView.setPadding(dp(16), 0, dp(16), 0);
        // The action starts GONE and becomes visible only when refresh sees it has text.
        this.actionView.setVisibility(GONE);
        addView(this.actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
    }

    public void setTitle(String title) {
        initLayout();
        this.titleView.setText(title);
    }

    public void setRightAction(Activity activity, String text, View.OnClickListener listener) {
        initLayout();
        this.actionView.setText(text);
        this.actionView.setOnClickListener(listener);
        // The activity's title is used only while no title has been set, so an earlier setTitle
        // call keeps its text.
        if (activity != null && this.titleView.length() == 0) {
            this.titleView.setText(activity.getTitle());
        }
    }

    /** Shows the right action only when it has text, and lays the bar out again. */
    public void refresh() {
        initLayout();
        // An action with no text stays GONE, so an empty label leaves no blank tap target.
        this.actionView.setVisibility(this.actionView.length() > 0 ? VISIBLE : GONE);
        requestLayout();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 16dp at density 2.625 gives 42.0, plus 0.5, which truncates
        // to 42.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
