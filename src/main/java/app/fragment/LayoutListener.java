/*
 * One-shot layout listener: once the list has laid out a visible row, it repositions the owner
 * fragment's letter bar and removes itself.
 */
package app.fragment;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.ringtone.entity.Audio;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AudioListFragment owner;

    LayoutListener(AudioListFragment audioListFragment) {
        this.owner = audioListFragment;
    }

    @Override
    public final void onGlobalLayout() {
        int findLastVisibleItemPosition = ((LinearLayoutManager) this.owner.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // -1 means nothing is laid out yet, so the listener stays attached and tries again on the
        // next layout pass.
        if (findLastVisibleItemPosition >= 0) {
            // Index is size minus last visible minus 1, clamped at 0; for 20 items with row 4 last
            // visible, that is item 15.
            AudioListFragment.getSectionLetter((Audio) this.owner.adapter.filteredList.get(Math.max((this.owner.adapter.filteredList.size() - findLastVisibleItemPosition) - 1, 0)));
            this.owner.letterBar.reposition();
            this.owner.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
