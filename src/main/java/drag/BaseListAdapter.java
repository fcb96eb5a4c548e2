package drag;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseViewHolder;

/**
 * The adapter of a list whose rows can be dragged: subclasses give the count, create a row and
 * bind it; moves arrive through AdapterDelegate.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getCount();

    public abstract void bindItem(BaseViewHolder holder, int position);

    public abstract BaseViewHolder createItem(ViewGroup parent);

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }
}
