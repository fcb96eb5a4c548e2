/*
 * Flattens groups into one list in which each group takes a title row followed by its children, so
 * group g starts at the sum of (1 + children) over the groups before it. getItemCount and locate
 * walk the groups in the same order on every call, with no cached offsets. A subclass's counts
 * must therefore stay stable between its notify calls. Title rows are built and bound here; child
 * rows go to the subclass together with their group and child index.
 */
package app.section;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter of titled groups: each group is a title row followed by its child rows. Subclasses
 * give the groups, their titles and children; positions are mapped here.
 */
public abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_CHILD = 1;

    public abstract int getGroupCount();

    protected abstract int getChildCount(int group);

    protected abstract String getGroupTitle(int group);

    protected abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent);

    protected abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int group, int child);

    @Override
    public int getItemCount() {
        int count = 0;
        // A group with zero children still takes one row for its title.
        for (int group = 0; group < getGroupCount(); group++) {
            count += 1 + getChildCount(group);
        }
        return count;
    }

    /** True when the row at position is a group title. */
    public boolean isHeader(int position) {
        return locate(position)[1] < 0;
    }

    /** {group, child} of a position; child is -1 for the title row, group -1 when out of range. */
    private int[] locate(int position) {
        int start = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            // Example with child counts 2 and 3: position 0 gives {0,-1}, 2 gives {0,1}, 3 gives
            // {1,-1} and 5 gives {1,1}.
            if (position == start) {
                return new int[]{group, -1};
            }
            int children = getChildCount(group);
            if (position <= start + children) {
                return new int[]{group, position - start - 1};
            }
            start += 1 + children;
        }
        // Past the last row. onBindViewHolder skips this case, and isHeader reports it as a title
        // because the child is -1.
        return new int[]{-1, -1};
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_HEADER) {
            return onCreateChildViewHolder(parent);
        }
        TextView title = new TextView(parent.getContext());
        // 12dp converted to pixels with the screen density, used on three sides and halved at the
        // bottom.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding / 2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(title) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] location = locate(position);
        // Out-of-range positions leave the holder unchanged.
        if (location[0] < 0) {
            return;
        }
        // Header holders were built in onCreateViewHolder around a bare TextView, so the cast
        // holds for title rows.
        if (location[1] < 0) {
            ((TextView) holder.itemView).setText(getGroupTitle(location[0]));
        } else {
            onBindChildViewHolder(holder, location[0], location[1]);
        }
    }
}
