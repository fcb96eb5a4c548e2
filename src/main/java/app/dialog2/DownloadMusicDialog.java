/*
 * Dialog that offers to unlock a download by watching a rewarded ad. A tap on the ad button checks
 * the network and whether an ad is loaded. It then stops both players, swaps the label for a
 * progress bar and starts the ad with an AdWatchListener. That listener later runs the stored
 * callback or dismisses this dialog.
 */
package app.dialog2;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.RewardAdRequest;
import app.editor.PlayerManager;
import app.ui.ThemedDialogFragment;
import app.util.ToastUtil;
import app.util.WindowUtils2;

import com.prisario.adv.AdManager;
import com.prisario.ringtone.activity.OnlineCategoryActivity;

import app.download.AudioPlayer;
import tool.music.ringtonemaker.R;

public class DownloadMusicDialog extends ThemedDialogFragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView watchText;

    /**
     * Package-private so AdWatchListener and UnlockFailDialog can read it. It must be set with
     * setCallback before the ad finishes for the unlock to reach anyone; when null, success only
     * dismisses.
     */
    DownloadCallback callback;

    @Override
    protected final float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected final Drawable getBackgroundDrawable() {
        int color = ((ColorDrawable) super.getBackgroundDrawable()).getColor();
        return ToastUtil.createRoundedDrawable(androidx.core.view.f0_2.d(activity, 5f), color);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_music, container, false);
        View button = view.findViewById(R.id.ad_content);
        progressBar = view.findViewById(R.id.progress_bar);
        watchText = view.findViewById(R.id.watch_tv);
        button.setOnClickListener(this);
        return view;
    }

    public final void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        // Without a network only a toast is shown; no ad is requested and the players keep going.
        if (!WindowUtils2.isNetworkConnected(activity)) {
            ToastUtil.show(activity, R.string.network_request_exception);
        } else {
            // With no loaded ad only the no_ad_tip toast is shown, and nothing else changes.
            if (AdManager.getInstance().isAdAvailable("ADMOB_VIDEO_REWARD")) {
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().stop();
                }
                // Both PlayerManager and AudioPlayer are stopped before the ad starts.
                AudioPlayer.getInstance().stop();
                // Set true here and reset to false by AdWatchListener when the ad reports its
                // result.
                if (activity instanceof OnlineCategoryActivity) {
                    ((OnlineCategoryActivity) this.activity).setKeepPlaying(true);
                }
                // show progress bar
                progressBar.setVisibility(View.VISIBLE);
                // Nothing in this class hides the progress bar again; it goes away only when the
                // listener dismisses the dialog.
                watchText.setVisibility(View.GONE);
                // request the reward ad
                AdWatchListener listener = new AdWatchListener(this);
                AdManager adManager = AdManager.getInstance();
                RewardAdRequest request = new RewardAdRequest(activity);
                request.setListener(listener);
                adManager.showRewardAd(request);
            } else {
                ToastUtil.show(activity, R.string.no_ad_tip);
            }
        }
    }
}
