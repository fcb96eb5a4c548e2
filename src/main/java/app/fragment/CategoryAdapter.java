/*
 * Shows online categories in a RecyclerView, one OnlineCategoryViewHolder per Category, inflated
 * with the owning fragment's activity. setCategories replaces the whole list and redraws all rows.
 */
package app.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.download.Category;

import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

final class CategoryAdapter extends RecyclerView.Adapter {
    private ArrayList<Category> categories = new ArrayList<>();
    final OnlineCategoriesFragment owner;

    CategoryAdapter(OnlineCategoriesFragment onlineCategoriesFragment) {
        this.owner = onlineCategoriesFragment;
    }

    @Override
    public final int getItemCount() {
        return this.categories.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OnlineCategoryViewHolder(this.owner, LayoutInflater.from(this.owner.activity).inflate(R.layout.item_online_category, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((OnlineCategoryViewHolder) viewHolder).bind((Category) this.categories.get(i));
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list don't
     * reach the rows until this is called again; a null list makes addAll throw.
     */
    public final void setCategories(List<Category> list) {
        this.categories.clear();
        this.categories.addAll(list);
        notifyDataSetChanged();
    }
}
