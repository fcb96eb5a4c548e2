/*
 * Fragment base that applies the current theme to its root view through SkinManager when the view
 * is created. It stays registered on the EventBus only while the view exists. applyThemeTag
 * returns false for every tag, so this class claims no custom skin tags.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.base.BaseFragment;
import app.editor.EventBus;
import app.skin.SkinManager;
import app.skin.SkinTagHandler;

/**
 * A fragment that applies the current theme to its view and registers
 * with the event bus while its view exists.
 */
public abstract class ThemeAwareFragment extends BaseFragment implements ThemeCallback, SkinTagHandler {

    @Override
    public void onReady() {
    }

    @Override
    public void onPayload(Object payload) {
    }

    @Override
    public final boolean applyThemeTag(View view, androidx.privacysandbox.ads.adservices.topics.e_2 theme, Object tag) {
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme(SkinManager.getInstance().getCurrentTheme());
        EventBus.getInstance().register(this);
    }

    @Override
    public final void applyTheme(androidx.privacysandbox.ads.adservices.topics.e_2 theme) {
        SkinManager.getInstance().applySkin(rootView, theme, this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base teardown, mirroring the registration in onViewCreated.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }
}
