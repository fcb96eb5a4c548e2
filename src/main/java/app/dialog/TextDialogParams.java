/*
 * Text, colors, sizes, typefaces and click listeners for TextDialog, with a factory for a default
 * look. Its hashCode mixes the object's identity hash with the text and color fields. The
 * inherited toString() is built from hashCode(), so this value feeds the key that
 * DialogParams.buildKey makes when no tag is set.
 */
package app.dialog;

import app.util.ViewStateUtils2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.view.f0_2;

public final class TextDialogParams extends DialogParams {
    public int extraTextColor;
    public float buttonTextSize;
    public int messageColor;
    public Drawable negativeBackground;
    public String negativeButtonText;
    public DialogInterface.OnClickListener negativeListener;
    public int negativeTextColor;
    public float messageSize;
    public int titleSize;
    public String message;
    public Drawable positiveBackground;
    public String positiveButtonText;
    public DialogInterface.OnClickListener positiveListener;
    public int positiveTextColor;
    public String title;
    public Typeface buttonTypeface;
    public Typeface titleTypeface;
    public int titleColor;

    /**
     * Button labels are upper-cased unless a caller turns this off.
     */
    public TextDialogParams() {
        allCaps = true;
    }

    /**
     * Width -10 makes BaseDialog use a 0.9 scaled size and recompute it on configuration changes.
     * The dialog can be cancelled with back or by touching outside it, the dim is 0.35, and the
     * title and buttons share the same medium sans-serif typeface.
     */
    public static TextDialogParams createDefault(Context context) {
        TextDialogParams params = new TextDialogParams();
        params.paddingTop = f0_2.d(context, 24.0F);
        ColorDrawable drawable = new ColorDrawable(-1);
        params.width = -10;
        params.height = -2;
        params.background = drawable;
        params.cancelable = true;
        params.titleSize =
                f0_2.o(context, 20.0F);
        params.messageSize =
                f0_2.o(context, 16.0F);
        params.buttonTextSize =
                f0_2.o(context, 14.0F);
        Typeface tf = Typeface.create("sans-serif-medium", 0);
        params.titleTypeface = tf;
        params.buttonTypeface = tf;
        params.canceledOnTouchOutside = true;
        params.dimAmount = 0.35F;
        params.messageColor = -10066330;
        params.negativeBackground = ViewStateUtils2.createPressedSelector(437952241);
        params.negativeTextColor = -15032591;
        ViewStateUtils2.createPressedSelector(437952241);
        params.extraTextColor = -15032591;
        params.positiveBackground = ViewStateUtils2.createPressedSelector(437952241);
        params.positiveTextColor = -15032591;
        params.titleColor = -16777216;
        return params;
    }

    /**
     * Starts from Object's identity hash, so two instances with equal fields still usually differ,
     * which keeps tag-less keys apart. The other fields are folded in with the usual 31
     * multiplier, and int overflow simply wraps.
     */
    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = (31 * result) + (message == null ? 0 : message.hashCode());
        result = (31 * result) + messageColor;
        result = (31 * result) + (negativeButtonText == null ? 0 : negativeButtonText.hashCode());
        result = (31 * result) + 0;
        result = (31 * result) + 0;
        result = (31 * result) + negativeTextColor;
        result = (31 * result) + extraTextColor;
        result = (31 * result) + (positiveButtonText == null ? 0 : positiveButtonText.hashCode());
        result = (31 * result) + positiveTextColor;
        result = (31 * result) + (title == null ? 0 : title.hashCode());
        return (31 * result) + titleColor;
    }
}
