/*
 * Shows a horizontal row of dot views, one for each page of a ViewPager, and marks the current
 * page. setViewPager rebuilds the row and registers this view as the pager's page listener.
 * onPageSelected then gives the previous dot the unselected drawable and the new dot the selected
 * one, points the two shared animators at them, and records currentPosition. Every page event also
 * goes to an optional outer listener, which may be set only after setViewPager. Because all dots
 * share the two animators, each animator is ended before it gets a new target.
 */
package com.prisario.file.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager;

import tool.music.ringtonemaker.R;

/**
 * Viewpager指示器
 */

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorMargin;
    private int selectedAnimatorRes = R.anim.libfile_cursor_scale_alpha;
    private int unselectedAnimatorRes = -1;
    private int selectedDrawable = R.drawable.libfile_cursor_white_radius;
    private int unselectedDrawable = R.drawable.libfile_cursor_white_radius;

    private Animator selectedAnimator;
    private Animator unselectedAnimator;

    private int currentPosition = 0;

    /**
     * Attributes are read by index (6 width, 4 height, 5 margin). -1 marks a value the layout did
     * not give, and it is then replaced by 8dp, 8dp or 5dp.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            indicatorWidth = typedArray.getDimensionPixelSize(6, -1);
            indicatorHeight = typedArray.getDimensionPixelSize(4, -1);
            indicatorMargin = typedArray.getDimensionPixelSize(5, -1);
            selectedAnimatorRes = typedArray.getResourceId(0, R.anim.libfile_cursor_scale_alpha);
            unselectedAnimatorRes = typedArray.getResourceId(1, -1);
            selectedDrawable = typedArray.getResourceId(2, R.drawable.libfile_ic_cursor_pressed);
            unselectedDrawable = typedArray.getResourceId(3, R.drawable.libfile_ic_cursor_normal);
            typedArray.recycle();
        }
        // For example, at density 2.0 dpToPx(8) gives 8 * 2.0 + 0.5 = 16.5, which truncates to
        // 16px.
        indicatorWidth = (indicatorWidth == -1) ? dpToPx(8) : indicatorWidth;
        indicatorHeight = (indicatorHeight == -1) ? dpToPx(8) : indicatorHeight;
        indicatorMargin = (indicatorMargin == -1) ? dpToPx(5) : indicatorMargin;

        selectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorRes);

        // Without an unselected animator resource, a second copy of the selected animator is
        // loaded and driven by an IndicatorInterpolator.
        if (unselectedAnimatorRes == -1) {
            unselectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorRes);
            unselectedAnimator.setInterpolator(new IndicatorInterpolator(this, null));
        } else {
            unselectedAnimator = AnimatorInflater.loadAnimator(context, unselectedAnimatorRes);
        }

    }

    /**
     * The pager must already have an adapter, or getAdapter().getCount() throws a
     * NullPointerException. The first dot is created selected, which matches the reset of
     * currentPosition to 0.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPosition = 0;
        removeAllViews();
        int count = this.viewPager.getAdapter().getCount();
        if (count > 0) {
            addIndicatorView(selectedDrawable, selectedAnimator);


            for (int i = 1; i < count; i++) {
                addIndicatorView(unselectedDrawable, unselectedAnimator);
            }
        }

        this.viewPager.addOnPageChangeListener(this);

        // Skipped when there are no pages, because getChildAt would return null and onPageSelected
        // would fail on it.
        if (count > 0) {
            onPageSelected(this.viewPager.getCurrentItem());
        }
    }

    public CircleIndicator(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private ViewPager viewPager;

    /**
     * A running animator is ended before it gets a new target. The margins sit on both sides, so
     * neighbouring dots are 2 × margin apart, for example 10dp with the 5dp default.
     */
    private void addIndicatorView(int backgroundDrawableId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
        }
        View Indicator = new View(getContext());
        Indicator.setBackgroundResource(backgroundDrawableId);
        addView(Indicator, indicatorWidth, indicatorHeight);
        LayoutParams layoutParams = (LayoutParams) Indicator.getLayoutParams();
        layoutParams.leftMargin = indicatorMargin;
        layoutParams.rightMargin = indicatorMargin;
        Indicator.setLayoutParams(layoutParams);
        animator.setTarget(Indicator);
        animator.start();
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Throws if setViewPager has not run. Removing this view and adding it again keeps it
     * registered with the pager once after the outer listener changes.
     */
    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        if (viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }
        this.pageChangeListener = pageChangeListener;
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }

        // Both animators are finished first, so their old targets settle in their end state before
        // the animators move to the new dots.
        if (unselectedAnimator.isRunning()) {
            unselectedAnimator.end();
        }

        if (selectedAnimator.isRunning()) {
            selectedAnimator.end();
        }

        // If position equals currentPosition, as on the first call with item 0, one dot gets both
        // steps. The selected drawable and animator are applied last, so that dot ends up
        // selected.
        View currentIndicator = getChildAt(currentPosition);
        currentIndicator.setBackgroundResource(unselectedDrawable);
        unselectedAnimator.setTarget(currentIndicator);
        unselectedAnimator.start();


        View selectedIndicator = getChildAt(position);
        selectedIndicator.setBackgroundResource(selectedDrawable);
        selectedAnimator.setTarget(selectedIndicator);
        selectedAnimator.start();


        currentPosition = position;
    }
}
