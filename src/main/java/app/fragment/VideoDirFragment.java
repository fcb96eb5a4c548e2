/*
 * Shows the video folders screen: an all-media header row above a list of media entries from
 * MediaManager. onViewCreated6 wires the header, list and adapter, then loads data. reloadData
 * pushes the current entries into AllMediaAdapter and toggles the empty tip, while refresh only
 * redraws.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alertfactory.RingtoneHelper;
import app.dialog.callback.DialogCallback;
import model.MediaItem;
import media.MediaManager;
import app.ui.ThemeAwareFragment;

import com.prisario.base.activity.BActivity;

import tool.music.ringtonemaker.R;

public class VideoDirFragment extends ThemeAwareFragment {
    private AllMediaAdapter adapter;
    private View allVideoView;
    private AppCompatImageView coverImage;
    private TextView countText;
    private TextView nameText;
    DialogCallback selector;
    private TextView noDataTip;

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_video_dir;
    }

    @Override
    protected final void onViewCreated6(View view, LayoutInflater layoutInflater, Bundle bundle) {
        BActivity bActivity = this.activity;
        // The activity doubles as the selector when it implements DialogCallback; otherwise null
        // is passed to the adapter.
        this.selector = bActivity instanceof DialogCallback ? (DialogCallback) bActivity : null;
        View findViewById = view.findViewById(R.id.all_video);
        this.allVideoView = findViewById;
        findViewById.setOnClickListener(new AllVideoClickListener(this));
        this.coverImage = (AppCompatImageView) this.allVideoView.findViewById(R.id.image);
        this.nameText = (TextView) this.allVideoView.findViewById(R.id.name_txt);
        this.countText = (TextView) this.allVideoView.findViewById(R.id.count_txt);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fragment_recycler);
        this.noDataTip = (TextView) view.findViewById(R.id.no_data_tip);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Orientation 1 is vertical.
        linearLayoutManager.setOrientation(1);
        recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new AllMediaAdapter(getContext(), this.selector);
        // The item listener is set before setAdapter and before any row exists, so every holder
        // the adapter creates gets it.
        this.adapter.setItemListener(new MenuTouchListener(this));
        recyclerView.setAdapter(this.adapter);
        // Data loads only after the adapter and the tip view exist, since reloadData uses both.
        reloadData();
    }

    public final void reloadData() {
        refreshHeader();
        this.adapter.setItems(MediaManager.getInstance().getMediaEntries());
        // getMediaEntries is read again here for the count, rather than reusing the list just
        // passed to setItems.
        this.noDataTip.setVisibility(android.support.v4.media.session.AppHelpers.sizeOf(MediaManager.getInstance().getMediaEntries()) == 0 ? View.VISIBLE : View.GONE);
    }

    private void refreshHeader() {
        // The header is only filled when there are entries; with none, its visibility is left as
        // before.
        if (android.support.v4.media.session.AppHelpers.sizeOf(MediaManager.getInstance().getMediaEntries()) > 0) {
            this.allVideoView.setVisibility(View.VISIBLE);
            // Glide is skipped for a destroyed activity. The cover is the centre-cropped first
            // item of getAllMedia, and the count shows getAllMedia's size.
            if (!RingtoneHelper.isActivityDestroyed(this.activity)) {
                com.bumptech.glide.RequestBuilder request = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(this.activity).load(((MediaItem) MediaManager.getInstance().getAllMedia().get(0)).getPath()).centerCrop();
                request.into(this.coverImage);
            }
            this.nameText.setText(R.string.all);
            this.countText.setText(String.valueOf(android.support.v4.media.session.AppHelpers.sizeOf(MediaManager.getInstance().getAllMedia())));
        }
    }

    /**
     * Redraws the header and the existing rows without reloading. The null check covers calls made
     * before onViewCreated6 has built the header and the adapter.
     */
    public final void refresh() {
        RecyclerView.Adapter recyclerAdapter = this.adapter;
        if (recyclerAdapter != null) {
            refreshHeader();
            recyclerAdapter.notifyDataSetChanged();
        }
    }
}
