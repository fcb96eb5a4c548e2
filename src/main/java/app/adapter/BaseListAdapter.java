package app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter with one row type: subclasses give the row count, create a row and bind it. The
 * decompiled subclasses name these three hooks differently, so each name falls through to the next.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemCount() {
        return getItemCount2();
    }

    public int getItemCount2() {
        return getCount();
    }

    public int getCount() {
        return getDataCount();
    }

    public int getDataCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItem(parent);
    }

    public BaseViewHolder onCreateItem(ViewGroup parent) {
        return createItem(parent);
    }

    public BaseViewHolder createItem(ViewGroup parent) {
        return onCreateItemHolder(parent);
    }

    public BaseViewHolder onCreateItemHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        onBindItem(holder, position);
    }

    public void onBindItem(BaseViewHolder holder, int position) {
    }
}
