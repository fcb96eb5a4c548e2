package app.adview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.appwall.GiftEntity;

/**
 * A gift row alone, used when no ad is ready.
 */
public final class AudioListAdapter extends AdBaseView {
    private final GiftEntity gift;

    public AudioListAdapter(Activity activity, GiftEntity gift) {
        super(activity);
        this.gift = gift;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return GiftViewBuilder.build(activity, gift);
    }
}
