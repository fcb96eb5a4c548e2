/*
 * Lists the entries of the owning `RingtoneTypeDialog`'s `types` list, creating one
 * `TypeViewHolder` per row from `dialog_senior_item`. Binding reads `owner.types` and the owner's
 * selection, so the list must be filled before the adapter binds.
 */
package app.dialog2;

import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.skin.AdsManager;

import tool.music.ringtonemaker.R;

final class RingtoneTypeAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    final RingtoneTypeDialog owner;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TypeViewHolder viewHolder = (TypeViewHolder) holder;
        // The theme is applied on every bind because recycled item views are reused for other
        // positions.
        AdsManager.getInstance().applyTheme(viewHolder.itemView);
        // Each entry is a string resource id stored as an Integer, and its position doubles as the
        // selection index.
        viewHolder. bind(position, (Integer) owner.types.get(position));
    }

    RingtoneTypeAdapter(RingtoneTypeDialog owner, LayoutInflater inflater) {
        this.owner = owner;
        this.inflater = inflater;
    }

    @Override
    public final int getItemCount() {
        // The row count follows the owner's `types` list.
        return AppHelpers.sizeOf(owner.types);
    }

    @Override
    public final long getItemId(int position) {
        // Using the position as the id fits `setHasStableIds(true)` in the dialog, because the
        // list stays fixed once it is built.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View view = inflater.inflate(R.layout.dialog_senior_item, group, false);
        return new TypeViewHolder(owner, view);
    }
}
