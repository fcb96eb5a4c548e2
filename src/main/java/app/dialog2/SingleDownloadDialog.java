/*
 * Shows the progress of one download, identified by its path, with a colored icon, a close button
 * and an optional native ad below. It registers with EventBus when its view is created and updates
 * the progress bar from DownloadProgressEvent. It closes on a DownloadStatusEvent with a non-zero
 * status. When it is dismissed while no state is saved, a download in state 1 or 2 is cancelled.
 * If an adapter was set, RenderTaskRunnable then keeps refreshing the list row at position.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.privacysandbox.ads.adservices.topics.e_2;

import com.prisario.adv.AdManager;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.lb.library.configuration.ConfigurationFrameLayout;

import app.adapter.AudioListAdapter;
import app.configuration.ConfigurationListener;
import app.downloader.DownloadQueue;
import app.editor.EventBus;
import app.event.DownloadProgressEvent;
import app.event.DownloadStatusEvent;
import app.popup.NativeAdPopup;
import app.ui.ThemeCallback;
import app.ui.ThemedDialogFragment;
import app.util.MainThreadExecutor;
import app.util.ToastUtil;

import tool.music.ringtonemaker.R;

public class SingleDownloadDialog extends ThemedDialogFragment
        implements ConfigurationListener, ThemeCallback {
    private int color;
    /**
     * Read directly by RenderTaskRunnable to find the list row and to poll the download state.
     */
    String path;
    int position;
    AudioListListener adapter;
    private NativeAdPopup adView;
    private ConfigurationFrameLayout adLayoutContainer;
    private ProgressBar progressBar;
    /**
     * Set in onSaveInstanceState, cleared in onStart. While true, onDismiss returns before cancelling or unregistering
     * from EventBus.
     */
    private boolean stateSaved = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            color = bundle.getInt("color");
            path = bundle.getString("path");
            position = bundle.getInt("position");
        }
        View parent = inflater.inflate(R.layout.dialog_single_download, container, false);
        progressBar = parent.findViewById(R.id.progress);
        ImageView imageView = parent.findViewById(R.id.list_item_image);
        imageView.setBackground(ToastUtil.createRoundDrawable(color,
                androidx.core.view.f0_2.d(activity, 3.0F), 0));
        View close = parent.findViewById(R.id.close_iv);
        close.setOnClickListener(new CloseClickListener(this));
        adLayoutContainer = parent.findViewById(R.id.appwall_layout_container);
        adLayoutContainer.a(this);
        // Paired with the unregister at the end of onDismiss, which is skipped while the state is
        // saved.
        EventBus.getDefault().register(this);
        return parent;
    }

    @Override
    public void onPayload(Object payload) {
        // Events are ignored unless the dialog is showing, and only events whose path equals this
        // dialog's path are used.
        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        if (payload instanceof DownloadProgressEvent) {
            DownloadProgressEvent event = (DownloadProgressEvent) payload;
            if (event.path.equals(path)) {
                int progress = event.progress;
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
        } else if (payload instanceof DownloadStatusEvent) {
            DownloadStatusEvent event = (DownloadStatusEvent) payload;
            if (event.path.equals(path)) {
                // A non-zero status closes the dialog at once. For any status on this path, a
                // DismissRunnable with code 1 is also posted 3 seconds later.
                if (event.status != 0) {
                    dismiss();
                }
                MainThreadExecutor.getInstance().postDelayed(new DismissRunnable(this, 1), 3000L);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (stateSaved) {
            return;
        }
        // a download still running when the dialog closes is cancelled
        int state = android.support.v4.media.session.AppHelpers.downloadState(path);
        // Only states 1 and 2 lead to cancelling the download. The row refresh starts after 100
        // ms, and only if setAdapter was called. The cancel_download toast is shown either way.
        if (state == 2 || state == 1) {
            DownloadQueue.cancel(path);
            if (adapter != null) {
                MainThreadExecutor.getInstance().postDelayed(new RenderTaskRunnable(this, 1), 100L);
            }
            ToastUtil.showLongToast(activity, R.string.cancel_download);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onReady() {

    }

    @Override
    public void refreshAdLayout(Configuration configuration) {
        // The container is cleared first, so repeated calls don't stack ad views.
        adLayoutContainer.removeAllViews();
        if (adView != null) {
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so the popup is told whether
            // the screen is in landscape. The resulting view fills the width and wraps its height.
            View adLayout = adView.onCreateView(configuration.orientation == 2);
            if (adLayout != null) {
                adLayoutContainer.addView(adLayout, new FrameLayout.LayoutParams(-1, -2));
            }
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adLayoutContainer.getLayoutParams();
            layoutParams.bottomMargin = 0;
            adLayoutContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Optional; without it, onDismiss schedules no row refresh. RenderTaskRunnable later casts
     * this value to AudioListAdapter.
     */
    public final void setAdapter(AudioListAdapter audioListAdapter) {
        this.adapter = audioListAdapter;
    }

    @Override
    public void applyTheme(e_2 theme) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        stateSaved = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A native ad is used only if one is already loaded; otherwise a load is requested and the
        // container is laid out without an ad.
        adView = AdManager.getInstance().isAdReady("ADMOB_NATIVE") ? new NativeAdPopup(activity) : null;
        if (adView == null) {
            AdManager.getInstance().loadAd("ADMOB_NATIVE");
        }
        // This runs here rather than in onCreateView because adView is decided only in this
        // method, after adLayoutContainer exists.
        refreshAdLayout(((BaseActivity) activity).getResources().getConfiguration());
    }
}
