package app.gallevio;

import android.content.Context;
import android.view.View;

import com.prisario.appwall.GiftEntity;

/**
 * Content of a gift dialog; the view is built once and reused. getView(compact) may give a
 * smaller variant where a subclass has one.
 */
public abstract class AppWallBaseDialog {
    protected final Context context;
    protected final GiftEntity gift;
    private View view;

    public AppWallBaseDialog(Context context, GiftEntity gift) {
        this.context = context;
        this.gift = gift;
    }

    public View getView(boolean compact) {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    protected abstract View createView();
}
