package com.prisario.ringtone.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import popup.PopupListener;

/**
 * The path bar above the folder list: one entry per folder opened, each tagged with its full
 * path. Tapping any entry but the last steps back one folder.
 */
public class FolderPathPathView extends LinearLayout implements View.OnClickListener {
    private PopupListener listener;
    private boolean rootVisible = true;

    public FolderPathPathView(Context context) {
        this(context, null);
    }

    public FolderPathPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public boolean isEmpty() {
        return getChildCount() == 0;
    }

    /** The full path of the last entry, or null when the bar is empty. */
    public String getCurrentPath() {
        int count = getChildCount();
        return count == 0 ? null : (String) getChildAt(count - 1).getTag();
    }

    public void addPath(String path, Object name) {
        TextView entry = new TextView(getContext());
        entry.setTag(path);
        entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        entry.setSingleLine(true);
        entry.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        entry.setPadding(padding, padding, padding, padding);
        String label = name == null ? path : String.valueOf(name);
        entry.setText(getChildCount() == 0 ? label : "\u203A " + label);
        entry.setOnClickListener(this);
        addView(entry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateEntries();
    }

    /** Whether the first entry (the storage root) is shown as the current, highlighted one. */
    public void setRootVisible(boolean visible) {
        this.rootVisible = visible;
        updateEntries();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        updateEntries();
    }

    @Override
    public void onClick(View v) {
        int index = indexOfChild(v);
        if (index < 0 || index == getChildCount() - 1 || this.listener == null) {
            return;
        }
        // One step back: to the root listing when only the root entry will be left.
        this.listener.setRootVisible(getChildCount() - 1 <= 1);
    }

    private void updateEntries() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean current = i == count - 1 && (i > 0 || this.rootVisible);
            child.setSelected(current);
            child.setAlpha(current ? 1f : 0.6f);
        }
    }
}
