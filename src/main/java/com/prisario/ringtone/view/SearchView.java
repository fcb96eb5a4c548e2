/*
 * Wraps an inflated search layout made of an edit field and a close button, and routes every text
 * change and editor action through this view to one SearchListener. Typing shows the close button
 * and reports the query. Tapping close clears a non-empty field. On an empty field, or on a search
 * or done key, the listener is asked to hide the keyboard.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.popup.SearchListener;
import tool.music.ringtonemaker.R;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher,
		TextView.OnEditorActionListener {

	private SearchListener listener;
	private EditText searchEdit;
	private View closeButton;

	@Override
	public void onClick(View v) {
		if (v == this.closeButton) {
			// an empty field submits the search, otherwise the text is cleared
			if (this.searchEdit.getText().toString().equals("")) {
				if (this.listener != null)
					this.listener.onHideKeyboard();
			} else {
				// Clearing the text fires onTextChanged, which hides the close button and reports
				// an empty query to the listener.
				this.searchEdit.setText("");
			}
		}
	}

	public SearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.layout_search_view_detail, this, true);
		this.closeButton = findViewById(R.id.search_close_btn);
		this.searchEdit = ((EditText) findViewById(R.id.search_src_text));
		this.closeButton.setOnClickListener(this);
		this.searchEdit.addTextChangedListener(this);
		this.searchEdit.setOnEditorActionListener(this);
	}

	public EditText getEditText() {
		return searchEdit;
	}

	public void setSearchListener(SearchListener listener) {
		this.listener = listener;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		if (cs == null)
			cs = "";
		// INVISIBLE rather than GONE keeps the button's space in the row whether or not text is
		// present.
		this.closeButton.setVisibility(cs.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		if (this.listener != null)
			this.listener.onQueryChanged(cs.toString());
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
		// 3 and 6 are EditorInfo.IME_ACTION_SEARCH and IME_ACTION_DONE; any other action does
		// nothing here.
		if (actionId == 3 || actionId == 6) {
			if (this.listener != null) {
				this.listener.onHideKeyboard();
			}

		}
		// Returning false lets the editor's default handling of the action still run.
		return false;
	}
}
