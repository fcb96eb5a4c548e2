/*
 * Shows the media selected in MediaManager as a four-column grid, with a tip shown unless the
 * selection is complete. refreshState reads the shared MediaManager state and pushes it to the
 * adapter. Both refreshState and notifyDataChanged guard against being called before initView has
 * built the views.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.callback.DialogCallback;
import media.MediaManager;
import recycler.SectionSpanSizeLookup;
import app.ui.ThemeAwareFragment;

import tool.music.ringtonemaker.R;

public class VideoFileFragment extends ThemeAwareFragment {

    private MediaSectionAdapter adapter;
    /**
     * The host activity when it implements DialogCallback, otherwise null; handed to the adapter.
     */
    DialogCallback callback;
    private TextView emptyTipView;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_video_file;
    }

    public void refreshState() {
        if (emptyTipView != null) {
            java.util.List selectedKeys = MediaManager.getInstance().getSelectedType();
            int selectType = android.support.v4.media.session.AppHelpers.sizeOf(selectedKeys);
            // A null item list counts as 0; e.g. 3 and 3 hide the tip, while 0 and 0 leave it
            // shown.
            int selectedCount = MediaManager.getInstance().getSelectedItems() == null ? 0 : MediaManager.getInstance().getSelectedItems().size();
            // the tip is hidden only when the non-zero value matches the item count
            emptyTipView.setVisibility((selectType != 0 && selectType == selectedCount) ? View.GONE : View.VISIBLE);
        }
        if (adapter != null) adapter.setData(MediaManager.getInstance().getSelectedType(), MediaManager.getInstance().getSelectedItems());
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        callback = this.activity instanceof DialogCallback ? (DialogCallback) this.activity : null;
        RecyclerView mediaRecycler = view.findViewById(R.id.media_recycler);
        emptyTipView = view.findViewById(R.id.no_data_tip);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), 4);
        adapter = new MediaSectionAdapter(this.getContext(), callback);
        // The lookup reads the adapter, so the adapter is created first.
        gridLayoutManager.setSpanSizeLookup(new SectionSpanSizeLookup(adapter, gridLayoutManager));
        mediaRecycler.setLayoutManager(gridLayoutManager);
        adapter.setListener(new MediaItemListenerAdapter(this));
        mediaRecycler.setAdapter(adapter);
        // Applies MediaManager's current selection to the new views.
        refreshState();
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
