/*
 * Keeps AudioListFragment's side letter bar in step with the list: while scrolling it shows the
 * section letter of the first visible row, and scroll state changes show the bar or schedule
 * hiding it.
 */
package app.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.entity.Audio;

import app.ringtone.util.AppPreferences;

final class ScrollListener extends RecyclerView.OnScrollListener {
    final AudioListFragment owner;

    ScrollListener(AudioListFragment audioListFragment) {
        this.owner = audioListFragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
        int findFirstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // No update while the first visible row equals the adapter's default position or while the
        // filtered list is empty.
        if (findFirstVisibleItemPosition != this.owner.adapter.defaultPosition && this.owner.adapter.filteredList.size() > 0) {
            // -1, no visible row, falls back to the first item.
            if (findFirstVisibleItemPosition < 0) {
                findFirstVisibleItemPosition = 0;
            }
            this.owner.letterBar.setLetter(AudioListFragment.getSectionLetter((Audio) this.owner.adapter.filteredList.get(findFirstVisibleItemPosition)));
            this.owner.canScrollDown();
        }
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        // The flag ends true only for state 0 (idle) and false while dragging or settling.
        this.owner.scrolling = false;
        if (i == 0) {
            this.owner.scrolling = true;
            if (this.owner.letterBar.getHeight() > 0) {
                this.owner.hideHandler.removeMessages(1);
                // Removing any pending message 1 restarts the countdown, so the bar hides 3000 ms
                // after the last stop, and only when it has a height.
                this.owner.hideHandler.sendEmptyMessageDelayed(1, 3000);
            }
        } else if (AppPreferences.getInstance().getInt(5, "key_main_sort") == 6 && !((AudioSelectActivity) this.owner.activity).isFolderShowing()) {
            AudioListFragment.showLetterBar(this.owner);
        }
    }
}
