/*
 * View helpers: a cached system feature check, one-shot layout and pre-draw hooks built on the
 * Once listeners, a visibility toggle, and recursive setters for enabled and selected state across
 * a view tree.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.prisario.ringtone.view.MyTabLayout;

import guide.GuideHandler;

public final class ViewStateUtils {
    /**
     * 0 means not checked yet, 1 means the feature is present and -1 means absent.
     */
    private static int arcState;

    public static boolean isArcDevice() {
        if (arcState == 0) {
            Context context = ActivityTracker.getInstance().getApplication2();
            // With no Application yet, the state stays 0, so the check runs again on the next
            // call.
            if (context != null) {
                arcState = context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management") ? 1 : -1;
            }
        }
        return arcState == 1;
    }

    public static void runOnGlobalLayout(View view, GuideHandler action) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        // When the observer is no longer alive, no listener is added and the action never runs.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new OnceGlobalLayoutListener(view, action));
        }
    }

    public static void runOnPreDraw(MyTabLayout view, Runnable action) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnPreDrawListener(new OncePreDrawListener(view, action));
        }
    }

    /** Runs action once the tab layout is about to be drawn, when its tabs are laid out. */
    public static void setup(MyTabLayout view, Runnable action) {
        runOnPreDraw(view, action);
    }

    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public static void setEnabledRecursive(View view, boolean enabled, ViewFilter filter) {
        // A view the filter accepts keeps its enabled state.
        if (filter == null || !filter.accept(view)) {
            view.setEnabled(enabled);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            View childView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                childView = viewGroup.getChildAt(i);
                // Children the filter accepts are skipped along with their whole subtree; the top
                // view's children are visited even when the top view was accepted.
                if (filter == null || !filter.accept(childView)) {
                    setEnabledRecursive(childView, enabled, filter);
                }
            }
        }
    }

    /**
     * Unlike setEnabledRecursive there is no filter: every view in the tree gets the same selected
     * state.
     */
    public static void setSelectedRecursive(View view, boolean selected) {
        view.setSelected(selected);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                setSelectedRecursive(childView, selected);
            }
        }
    }
}
