/*
 * Lets the user reorder a vertical list by long-press drag, and optionally remove rows by
 * horizontal swipe. An optional IndexFilter decides which positions may be picked up or dropped
 * onto. A move goes to the adapter passed in or, failing that, the list's own: a
 * SelectedVideoAdapter handles it itself, and an AdapterDelegate is told and then notified.
 * Holders that implement DragCallback hear when a drag starts and when the row is released.
 */
package touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SelectedVideoAdapter;
import drag.AdapterDelegate;
import drag.DragCallback;
import recycler.IndexFilter;

/**
 * Drag-to-reorder for a vertical list (swipe-to-remove can be switched on). A move is passed to
 * the adapter, either given here or the list's own; the dragged row's holder is told when it is
 * picked up and dropped.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Positions it rejects can be neither dragged nor used as a drop target; null accepts every
     * position.
     */
    private final IndexFilter filter;
    /**
     * May be null, in which case onMove and onSwiped use the adapter of the list the row is in.
     */
    private final RecyclerView.Adapter adapter;
    private boolean dragEnabled = true;
    private boolean swipeEnabled;

    public ItemTouchCallback() {
        this(null, null);
    }

    public ItemTouchCallback(IndexFilter filter, RecyclerView.Adapter adapter) {
        this.filter = filter;
        this.adapter = adapter;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return this.swipeEnabled;
    }

    /**
     * NO_POSITION (a row being removed or not yet bound) is always refused, before the filter is
     * asked.
     */
    private boolean accepts(int position) {
        return position != RecyclerView.NO_POSITION && (this.filter == null || this.filter.accept(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags make the row immovable, so rejected rows cannot be dragged or swiped.
        if (!accepts(viewHolder.getAdapterPosition())) {
            return 0;
        }
        // Drag is up and down only; swipe is either horizontal direction, and only while swipe is
        // enabled.
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipe = this.swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(drag, swipe);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Both ends must be allowed, so a row cannot be dropped onto a filtered-out position.
        if (!accepts(from) || !accepts(to)) {
            return false;
        }
        RecyclerView.Adapter adapter = this.adapter != null ? this.adapter : recyclerView.getAdapter();
        if (adapter instanceof SelectedVideoAdapter) {
            // It announces the move itself, or reports that it could not move.
            ((SelectedVideoAdapter) adapter).moveItem(from, to);
            return true;
        }
        // A generic delegate only changes its data, so notifyItemMoved is needed here for the list
        // to show the move.
        if (adapter instanceof AdapterDelegate) {
            ((AdapterDelegate) adapter).onItemMove(from, to);
            adapter.notifyItemMoved(from, to);
            return true;
        }
        // false tells ItemTouchHelper the move did not happen, so the dragged row stays where it
        // was.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        RecyclerView.Adapter adapter = this.adapter;
        // Without a given adapter, the adapter is taken from the row's parent list, when the
        // parent is a RecyclerView.
        if (adapter == null && viewHolder.itemView.getParent() instanceof RecyclerView) {
            adapter = ((RecyclerView) viewHolder.itemView.getParent()).getAdapter();
        }
        int position = viewHolder.getAdapterPosition();
        // Only a SelectedVideoAdapter can remove a row; with any other adapter a swipe changes
        // nothing in the data.
        if (adapter instanceof SelectedVideoAdapter && position != RecyclerView.NO_POSITION) {
            ((SelectedVideoAdapter) adapter).removeItem(position);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // super runs first so ItemTouchHelper's own handling is done before the holder is told.
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragCallback) {
            ((DragCallback) viewHolder).onDragStart();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs when the drag or swipe ends, so each onDragStart is followed by onDragEnd
        // on the same holder.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragCallback) {
            ((DragCallback) viewHolder).onDragEnd();
        }
    }
}
