package app.skin;

import android.view.View;

import androidx.privacysandbox.ads.adservices.topics.e_2;

/**
 * Tag handler of an activity while a theme is dispatched over its views; true means handled.
 */
public interface AdClickListener {
    boolean onAdClick(View view, e_2 theme, Object tag);
}
