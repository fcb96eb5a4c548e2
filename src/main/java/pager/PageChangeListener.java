package pager;

import androidx.viewpager.widget.ViewPager;

/**
 * Page changes of a ViewPager (scroll state, offset and the newly selected page).
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
