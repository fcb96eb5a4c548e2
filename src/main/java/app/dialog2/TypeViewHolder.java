/*
 * Row of the `RingtoneTypeDialog` list. It shows a label and a checkbox that is selected when its
 * position equals the owner's `selectedType`. Tapping the row makes that position the selection
 * and rebinds every row.
 */
package app.dialog2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tool.music.ringtonemaker.R;

final class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Stored at bind time because a recycled holder moves between positions.
     */
    private int position;

    private TextView titleView;

    private ImageView checkBox;

    final RingtoneTypeDialog owner;

    public TypeViewHolder(RingtoneTypeDialog owner, View itemView) {
        super(itemView);
        this.owner = owner;
        titleView = (TextView) itemView.findViewById(R.id.title);
        checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
        itemView.setOnClickListener(this);
    }

    public final void bind(int position, Integer nameId) {
        this.position = position;
        titleView.setText(nameId.intValue());
        checkBox.setSelected(owner.selectedType == position);
    }

    @Override
    public final void onClick(View v) {
        owner.selectedType = position;
        // A full refresh is needed so the row that was selected before clears its checkbox.
        owner.adapter.notifyDataSetChanged();
    }
}
