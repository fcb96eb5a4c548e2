/*
 * Common dialog settings, plus the registry key that BaseDialog uses to find and reuse dialogs.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

public class DialogParams {
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int height;
    public int width;
    public boolean cancelable;
    public String tag;
    public Drawable background;
    public float dimAmount;
    public boolean canceledOnTouchOutside;
    protected String key;
    public boolean allCaps;
    public DialogInterface.OnDismissListener onDismissListener;

    /**
     * Computed on the first call and cached, so a later change to tag or a different context
     * leaves it unchanged. With a tag the key is the context's toString() followed by the tag,
     * e.g. "Ctx@1f" and "rate" give "Ctx@1frate"; without a tag the hash of this object's
     * toString() is used instead.
     */
    public final String buildKey(Context context) {
        if (key == null) {
            if (tag == null) {
                key = context.toString() + toString().hashCode();
            } else {
                key = context.toString() + tag;
            }
        }
        return key;
    }
}
