package app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter with one row type: subclasses give the row count, create a row and bind it.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getItemCount2();

    public abstract void bindItem(BaseViewHolder holder, int position);

    public abstract BaseViewHolder onCreateItem(ViewGroup parent);

    @Override
    public int getItemCount() {
        return getItemCount2();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItem(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }
}
