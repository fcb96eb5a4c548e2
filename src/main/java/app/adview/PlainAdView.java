package app.adview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.adv.AdManager;
import com.prisario.adv.NativeAdsContainer;

import tool.music.ringtonemaker.R;

/**
 * The placement's native ad alone; null when no native ad is ready.
 */
public class PlainAdView extends AdBaseView {
    protected final String adKey;

    public PlainAdView(Activity activity, String adKey) {
        super(activity);
        this.adKey = adKey;
    }

    @Override
    public View onCreateView(boolean compact) {
        View view = super.onCreateView(compact);
        if (view != null) {
            View poster = view.findViewById(R.id.admob_native_poster);
            if (poster != null) {
                poster.setVisibility(compact ? View.GONE : View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        NativeAdsContainer container = AdManager.getInstance().createNativeAdsContainer(R.layout.layout_native_ad, adKey);
        return container;
    }
}
