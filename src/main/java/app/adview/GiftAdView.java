package app.adview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prisario.appwall.GiftEntity;

/**
 * The placement's native ad with a gift row below it; only the gift when no ad is ready.
 */
public final class GiftAdView extends PlainAdView {
    private final GiftEntity gift;

    public GiftAdView(Activity activity, String adKey, GiftEntity gift) {
        super(activity, adKey);
        this.gift = gift;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        View ad = super.createContentView(inflater);
        if (ad != null) {
            column.addView(ad);
        }
        column.addView(GiftViewBuilder.build(activity, gift));
        return column;
    }
}
