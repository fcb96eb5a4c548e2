/*
 * Callback for a click on a list item, given the item's adapter position and the clicked view.
 */
package app.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int position, View view);
}
