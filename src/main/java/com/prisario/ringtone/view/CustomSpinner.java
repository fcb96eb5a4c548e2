/*
 * Acts as a drop-down picker built on a TextView. setItems stores the array and selects its first
 * entry, and setSelection keeps the selected index and the shown text in step. A tap builds a new
 * modal ListPopupWindow anchored under the view. Picking a row dismisses the popup, updates the
 * selection and then forwards the pick. The latest popup is kept so it can be closed when the view
 * leaves the window.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * A text field that shows the chosen item and opens a drop-down list of the items on a tap. A
 * pick is reported to the listener with this view as the clicked view, so one listener can tell
 * several spinners apart by id.
 */
public class CustomSpinner extends TextView implements View.OnClickListener {
    private String[] items = new String[0];
    /**
     * The value -1 means nothing is selected, and the text is then empty.
     */
    private int selection = -1;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ListPopupWindow popup;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(this);
    }

    public void setItems(String[] items) {
        // A null array becomes an empty one, so the length checks elsewhere never meet null.
        this.items = items == null ? new String[0] : items;
        setSelection(this.items.length > 0 ? 0 : -1);
    }

    public void setSelection(int position) {
        // An out-of-range position, including -1 from an empty list, clears the selection and the
        // text instead of throwing.
        if (position < 0 || position >= this.items.length) {
            this.selection = -1;
            setText("");
            return;
        }
        this.selection = position;
        setText(this.items[position]);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (this.items.length == 0) {
            return;
        }
        // A fresh window is built on each tap, so its adapter always reflects the current items.
        ListPopupWindow window = new ListPopupWindow(getContext());
        window.setAnchorView(this);
        window.setModal(true);
        window.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, this.items));
        window.setOnItemClickListener((parent, view, position, id) -> {
            window.dismiss();
            setSelection(position);
            if (this.onItemClickListener != null) {
                // This spinner is passed as the clicked view, not the list row, so the listener
                // sees the spinner's id.
                this.onItemClickListener.onItemClick(parent, this, position, id);
            }
        });
        this.popup = window;
        window.show();
        // The current pick is scrolled into view only after show(), and only when the list view is
        // not null.
        if (this.selection >= 0 && window.getListView() != null) {
            window.getListView().setSelection(this.selection);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An open popup is dismissed on detach so it is not left showing over an anchor that is
        // gone.
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
