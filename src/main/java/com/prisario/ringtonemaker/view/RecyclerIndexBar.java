package com.prisario.ringtonemaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lb.library.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical letter index bar for jumping through a list. Its rows are laid out in layoutItems()
 * from the text size: when they overflow the view they pack tightly and scroll via scrollOffset,
 * otherwise they spread out to fill the height. Touches map a y position to a row in selectAt()
 * and report the letter to OnIndexChangedListener. Posted Runnables auto-hide the bar and scroll
 * it while a drag goes past its edges.
 */
public class RecyclerIndexBar extends View {

    private OnIndexChangedListener listener;
    private final List letters = new ArrayList(27);
    private String selectedLetter;
    private float itemSpacing;
    float itemHeight;
    private Paint textPaint;
    private int selectedColor;
    private int normalColor;
    private Drawable selectedBackground;
    /**
     * Vertical translation applied in onDraw; it is 0 when all rows fit and negative when scrolled
     * down.
     */
    float scrollOffset;
    float contentHeight;
    private Scroller scroller;
    private boolean touching;
    private Runnable hideTask = new IndexBarHideTask(this);

    private Runnable scrollToTopTask = new IndexBarScrollUpTask(this);

    private Runnable scrollToBottomTask = new IndexBarScrollDownTask(this);

    public RecyclerIndexBar(Context context) {
        super(context);
        init();
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Converts a view y into content coordinates, then walks the rows, each itemHeight tall and
     * followed by an itemSpacing gap. For example, with scrollOffset -40, touch y 30, no padding,
     * 20 px rows and no spacing, the content y is 70, which hits index 3. A touch in a gap or past
     * the last row selects nothing.
     */
    private void selectAt(float y) {
        y -= scrollOffset;
        float itemTopY = (float) getPaddingTop();
        float itemBottomY = itemTopY + itemHeight;

        int i = 0;
        for (int n = letters.size(); i < n && !(itemTopY <= y && y <= itemBottomY); i++) {
            itemTopY = itemBottomY + itemSpacing;
            itemBottomY = itemTopY + itemHeight;
        }

        if (i >= letters.size()) {
            return;
        }

        String currentLetter = (String) letters.get(i);
        // Re-touching the current letter sends no duplicate event, and "·" entries never become
        // selected.
        if (currentLetter.equals(selectedLetter) || "·".equals(currentLetter)) {
            return;
        }

        selectedLetter = currentLetter;
        invalidate();
        notifyListener(true);
    }

    private void notifyListener(boolean fromTouch) {
        if (listener != null) {
            listener.onIndexChanged(selectedLetter, fromTouch);
        }
    }

    final void updateOffset(float offset) {
        clampOffset(offset);
        invalidate();
    }

    /**
     * Does nothing until the view has a size and letters exist. Each row is the text size plus 4
     * dp tall.
     */
    private void layoutItems(int w, int h) {
        if (w == 0 || h == 0) {
            return;
        }

        if (letters.isEmpty()) {
            return;
        }

        int viewportHeight = h - (getPaddingBottom() + getPaddingTop());
        int itemCount = letters.size();
        itemHeight = textPaint.getTextSize() + DisplayUtil.dpToPx(getContext(), 4f);
        contentHeight = itemCount * itemHeight;

        // Rows overflow, so they pack with no gap and the offset is adjusted to keep the selected
        // row within the view height. With no valid selection, the last row is used.
        if (contentHeight > viewportHeight) {
            itemSpacing = 0;

            // Scroll to the currently selected item
            int selectedIndex = -1;
            if (selectedLetter != null) {
                selectedIndex = letters.indexOf(selectedLetter);
            }
            if (selectedIndex < 0) {
                selectedIndex = Math.max(0, letters.size() - 1);
            }

            float itemPosY = getPaddingTop() + itemHeight * selectedIndex + itemSpacing * selectedIndex;

            if (scrollOffset + itemPosY < 0f) {
                // Selected item is above the visible area
                updateOffset(-(itemPosY));
            } else if (scrollOffset + itemPosY + itemHeight > getHeight()) {
                // Selected item is below the visible area
                updateOffset(getHeight() - (itemPosY + itemHeight)                );
            } else {
                // Selected item is visible
                clampOffset(scrollOffset);
            }
        } else {
            // Rows fit, so the leftover height is shared between gaps. For example, with a 500 px
            // viewport and 10 rows of 30 px, the spacing is (500 - 300) / 9 ≈ 22.2 px.
            itemSpacing = (viewportHeight - contentHeight) / (itemCount - 1);

            contentHeight = viewportHeight;

            // Move up to beginning
            scrollOffset = 0;
        }

        invalidate();
    }

    /**
     * Only a lower bound is applied, so the content's bottom cannot scroll above the view's
     * bottom. With content 900 px and view 600 px, the offset cannot go below -300.
     */
    private void clampOffset(float offset) {
        scrollOffset = Math.max(offset, -(contentHeight - getHeight()));
    }

    /**
     * No text size is set here; refreshTextSize() supplies it.
     */
    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        scroller = new Scroller(getContext());

        selectedColor = 0xFFFFFFFF;
        normalColor = 0xFF000000;
    }

    /**
     * Applies the default text size and recomputes the layout
     */
    public final void refreshTextSize() {
        textPaint.setTextSize(DisplayUtil.spToPx(getContext(), 12f));
        layoutItems(getWidth(), getHeight());
    }

    public final void setColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    public final void setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Set and scroll to the specified letter index
     */
    public final void setSelectedLetter(String letter) {
        // Layout runs again only when the letter changes, so the bar scrolls to it. The listener
        // is notified on every call with fromTouch false.
        if (letter == null || !letter.equals(selectedLetter)) {
            selectedLetter = letter;
            layoutItems(getWidth(), getHeight());
        }

        notifyListener(false);
    }

    public final void setLetters(List onscreenLetters) {
        // Any previous selection is dropped. The first letter becomes selected, or "#" when the
        // list is empty.
        selectedLetter = null;

        letters.clear();
        letters.addAll(onscreenLetters);
        if (selectedLetter == null) {
            selectedLetter = !onscreenLetters.isEmpty() ? (String) letters.get(0) : "#";
        }

        // Remeasures so onMeasure can size the bar to the new row count.
        requestLayout();
        invalidate();
    }

    public final void show() {
        removeCallbacks(hideTask);
        setVisibility(VISIBLE);
    }

    public final void scheduleHide() {
        // While a finger is down, no hide is queued; otherwise the 3-second timer restarts.
        if (!touching) {
            removeCallbacks(hideTask);
            postDelayed(hideTask, 3000);
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller is animating, each frame moves the offset through the same lower
        // clamp.
        if (scroller.computeScrollOffset()) {
            clampOffset((float) scroller.getCurrY());

            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, scrollOffset);

        float y = (float) getPaddingTop() + itemHeight / 2f;
        //水平居中
        float x = (float) getWidth() / 2f;

        for (int i = 0; i < letters.size(); i++, y = y + itemHeight + itemSpacing) {
            // The selected row's background spans the full width and one row height, centered on
            // y.
            if (letters.get(i).equals(selectedLetter)) {
                if (selectedBackground != null) {
                    selectedBackground.setBounds(0, (int) (y - itemHeight / 2f), getWidth(),
                            (int) (y + itemHeight / 2f));
                    selectedBackground.draw(canvas);
                }

                textPaint.setColor(selectedColor);
            } else {
                textPaint.setColor(normalColor);
            }

            // Compensate for font metrics
            canvas.drawText((String) letters.get(i), x, DisplayUtil.getBaselineY(textPaint, y),
                    textPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an AT_MOST height, the bar takes an exact height that fits all rows plus padding,
        // up to the limit. For example, 27 rows of 48 px need 1296 px, so a 1000 px limit yields
        // exactly 1000. Other modes pass through.
        int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(heightMeasureSpec),
                (int) ((textPaint.getTextSize() + DisplayUtil.dpToPx(getContext(), 4f)) * letters.size())
                        + getPaddingTop() + getPaddingBottom()), MeasureSpec.EXACTLY) : heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutItems(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event cancels pending scroll and hide tasks, so only the latest move's edge scroll
        // can run.
        removeCallbacks(scrollToBottomTask);
        removeCallbacks(scrollToTopTask);
        removeCallbacks(hideTask);

        // Dragging above or below the bar scrolls it up/down
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            selectAt(event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging past the bottom or top edge starts auto-scrolling after 200 ms instead of
            // selecting.
            if (event.getY() > getHeight()) {
                postDelayed(scrollToBottomTask, 200L);
            } else if (event.getY() < 0) {
                postDelayed(scrollToTopTask, 200L);
            } else {
                selectAt(event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            scheduleHide();
        }

        // Returning true consumes the whole gesture, so MOVE and UP events keep arriving.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        removeCallbacks(hideTask);
        // Disabling hides the bar; enabling does not make it visible again, so show() is still
        // needed.
        if (!enabled) {
            setVisibility(GONE);
        }
    }
}
