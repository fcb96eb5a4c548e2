/*
 * Base for the app's dialogs that keeps every live instance in a shared static map, keyed by a
 * string built from its params, so dialogs can be reused or dismissed by key, by activity or all
 * at once. The constructor builds the subclass body inside a wrapping frame, registers the dialog
 * and applies the cancel settings. show() then sizes and styles the window from the same params,
 * and onConfigurationChanged() recomputes the width when it is scaled. dismiss() drops the map
 * entry before the window closes.
 */
package app.dialog;

import app.util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.lb.library.configuration.ConfigurationFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import listener.ConfigurationChangeListener;
import tool.music.ringtonemaker.R;

public abstract class BaseDialog extends Dialog implements ConfigurationChangeListener {
    /**
     * Layout and behaviour settings, read in the constructor, in show() and on configuration
     * changes.
     */
    private DialogParams params;
    /**
     * Shared by all subclasses and the static helpers; maps each key from DialogParams.buildKey to
     * its dialog. An entry stays until dismiss() or one of the static dismiss helpers removes it.
     */
    protected static final HashMap activeDialogs = new HashMap<>();
    /**
     * Key this dialog is registered under, used by dismiss() to remove itself from the map.
     */
    private String key;

    public BaseDialog(Context context, DialogParams params) {
        super(context, R.style.CommonDialog);
        this.params = params;
        key = params.buildKey(context);
        // A dialog already stored under the same key is replaced in the map, not closed. buildKey
        // caches its result, so this is the same string as the line above.
        activeDialogs.put(this.params.buildKey(context), this);
        AppUtils.isContextLandscape(context);
        getWindow().requestFeature(1);
        ConfigurationFrameLayout layout = new ConfigurationFrameLayout(context);
        View view = layout;
        layout.a(this);
        // createContentLayout runs here, inside the base constructor, so a subclass must build its
        // body from the context and params only, not from its own fields, which are not yet
        // assigned. The body fills the width and takes its height from params.
        layout.addView(createContentLayout(context, this.params),
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        this.params.height));
        setContentView(view);
        // Walks from the wrapper up through each View ancestor, turning off fitsSystemWindows on
        // every one; the loop ends when a parent is not a View, at the top of the window's
        // hierarchy.
        do {
            view.setFitsSystemWindows(false);
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        } while (view != null);
        setCancelable(this.params.cancelable);
        setCanceledOnTouchOutside(this.params.canceledOnTouchOutside);
    }

    /**
     * Builds the dialog body; called once, from the constructor.
     */
    protected abstract LinearLayout createContentLayout(Context context, DialogParams params);

    /**
     * Removes the entry for the key built from these params and dismisses that dialog; nothing
     * happens if the map is empty or has no such key. Because the entry is already gone, the
     * dialog's own dismiss() finds nothing left to remove.
     */
    public static void dismissForKey(BaseActivity activity, TextDialogParams params) {
        String key = params.buildKey(activity);
        HashMap dialogs = activeDialogs;
        if (!dialogs.isEmpty()) {
            BaseDialog dialog = (BaseDialog) dialogs.remove(key);
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Window attributes are applied after the window is shown, so the values set here are the ones
     * the shown window ends up with.
     */
    @Override
    public final void show() {
        super.show();
        if (getWindow() != null && params != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (attributes != null) {
                int width = params.width;
                // A width of -10 asks for a size from AppUtils.getScaledSize with factor 0.9; any
                // other value is used as given.
                attributes.width = width == -10 ? AppUtils.getScaledSize(getContext(), 0.9F) : width;
                DialogParams params = this.params;
                attributes.height = params.height;
                attributes.gravity = 17;
                attributes.flags |= 2;
                attributes.dimAmount = params.dimAmount;
                getWindow().setAttributes(attributes);
                // With no background in params the window falls back to the white color resource.
                if (this.params.background != null) {
                    getWindow().setBackgroundDrawable(this.params.background);
                } else {
                    getWindow().setBackgroundDrawableResource(android.R.color.white);
                }
            }
        }
    }

    /**
     * The map is copied and cleared before anything is dismissed, because each dismiss() removes
     * its own key; removing entries from the live map while iterating it would throw
     * ConcurrentModificationException.
     */
    public static void dismissAll() {
        HashMap dialogs = activeDialogs;
        if (dialogs.isEmpty()) {
            return;
        }
        HashMap map = new HashMap(dialogs);
        dialogs.clear();
        Iterator it = map.values().iterator();
        while (it.hasNext()) {
            BaseDialog dialog = (BaseDialog) it.next();
            // A failure on one dialog is printed and does not stop the others.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches keys that begin with the activity's toString(), which holds for dialogs whose params
     * built their key from that activity. Matching entries are removed through the iterator and
     * collected first, then dismissed, so dismiss() never changes the map during the loop.
     */
    public static void dismissForActivity(Activity activity) {
        HashMap dialogs = activeDialogs;
        if (dialogs.isEmpty()) {
            return;
        }
        String prefix = activity.toString();
        Iterator it = dialogs.keySet().iterator();
        ArrayList list = new ArrayList();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (key.startsWith(prefix)) {
                list.add((BaseDialog) dialogs.get(key));
                it.remove();
            }
        }
        for (BaseDialog dialog : (ArrayList<BaseDialog>) list) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        list.clear();
    }

    /**
     * Only a width of -10 is recomputed, using the new configuration so the 0.9 scale follows the
     * new screen size; fixed widths are left as they are.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Window window = getWindow();
        if (window != null && params != null) {
            if (params.width != -10) {
                return;
            }
            android.view.WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes == null) {
                return;
            }
            attributes.width = AppUtils.computeScaledSize(getContext(), configuration, 0.9F);
            window.setAttributes(attributes);
        }
    }

    /**
     * Unregisters first, so a later showDialog or showCustom with the same key builds a new dialog
     * instead of reusing this one. The params' dismiss listener runs before the window closes, and
     * any exception is printed rather than thrown.
     */
    @Override
    public final void dismiss() {
        try {
            activeDialogs.remove(key);
            DialogParams params = this.params;
            if (params != null) {
                DialogInterface.OnDismissListener onDismissListener = params.onDismissListener;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(this);
                }
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
