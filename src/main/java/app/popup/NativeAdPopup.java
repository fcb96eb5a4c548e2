/*
 * Supplies a native ad as the content of an AdBaseView. createContentView asks AdManager for an ad
 * container built from the native ad layout and remembers its poster view. onCreateView then shows
 * or hides that poster with the same gone flag it was given. When AdManager returns no container,
 * the content view is null and the poster stays unset, so it is left alone.
 */
package app.popup;

import app.adview.AdBaseView;

import app.util.ViewStateUtils;

import android.view.LayoutInflater;
import android.view.View;

import com.prisario.adv.AdManager;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.base.activity.BActivity;

import tool.music.ringtonemaker.R;

public final class NativeAdPopup extends AdBaseView {

    private NativeAdsContainer adContainer;
    private View adPoster;

    public NativeAdPopup(BActivity activity) {
        super(activity);
    }

    @Override
    public final View onCreateView(boolean gone) {
        View onCreateView = super.onCreateView(gone);
        // The poster is null when no ad container was created.
        if (this.adPoster != null) {
            ViewStateUtils.setGone(this.adPoster, gone);
        }
        return onCreateView;
    }

    @Override
    protected final View createContentView(LayoutInflater layoutInflater) {
        this.adContainer = AdManager.getInstance().createNativeAdsContainer(R.layout.layout_native_ad, "ADMOB_NATIVE");
        if (this.adContainer != null) {
            // The container gets a fixed view id before its poster is looked up.
            this.adContainer.setId(R.id.appwall_exit_admob_container);
            this.adPoster = this.adContainer.findViewById(R.id.admob_native_poster);
        }
        return this.adContainer;
    }
}
