package com.prisario.ringtone.view.recycle;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that survives the adapter changing under a running layout
 * (RecyclerView's "Inconsistency detected" IndexOutOfBoundsException): that layout pass is
 * dropped and the next one shows the new data.
 */
public class CatchLinearManager extends LinearLayoutManager {

    public CatchLinearManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("CatchLinearManager", "layout skipped: " + e.getMessage());
        }
    }
}
