package app.adview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Builds the content of an ad slot in a dialog. createView is called again on each rotation; in
 * landscape (compact) the large parts such as posters are hidden.
 */
public abstract class AdBaseView {
    protected final Activity activity;

    protected AdBaseView(Activity activity) {
        this.activity = activity;
    }

    public final View createView(boolean compact) {
        return onCreateView(compact);
    }

    public View onCreateView(boolean compact) {
        return createContentView(LayoutInflater.from(activity));
    }

    protected abstract View createContentView(LayoutInflater inflater);
}
