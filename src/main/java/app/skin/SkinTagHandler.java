package app.skin;

import android.view.View;

import androidx.privacysandbox.ads.adservices.topics.e_2;

/**
 * Lets the owner of a view tree skin a tagged view itself; true means the tag was handled.
 */
public interface SkinTagHandler {
    boolean applyThemeTag(View view, e_2 theme, Object tag);
}
