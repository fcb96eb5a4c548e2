package com.prisario.ringtone.view.recycle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's audio lists. Rows keep their size, so a change of content does not relayout the
 * whole list.
 */
public class MusicRecyclerView extends RecyclerView {

    public MusicRecyclerView(Context context) {
        this(context, null);
    }

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHasFixedSize(true);
    }
}
