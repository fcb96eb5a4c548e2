/*
 * Holds the settings that ProgressDialog reads directly from public fields when it builds its
 * layout. create produces a default set.
 */
package app.progressdialog;

import app.dialog.DialogParams;
import app.util.ToastUtil;

import android.content.Context;
import android.view.animation.LinearInterpolator;

import androidx.core.view.f0_2;

public final class ProgressParams extends DialogParams
{

    public int animDuration;
    public ArcDrawable arcDrawable;
    public int arcColor;
    public int indicatorSize;
    public LinearInterpolator interpolator;
    
    public String message;
    public float messageTextSize;
    
    public int messageTopMargin;
    public int progressStyle;
    public boolean touchModal;
    
    public int messageColor;

    public ProgressParams()
    {
    }

    /**
     * Only the message, its top margin, the indicator size and the text size are mixed into the
     * parent hash, using a multiply-by-31 chain. Colors, animation settings and the drawable leave
     * the hash unchanged.
     */
    public final int hashCode()
    {
        int i = super.hashCode();
        int j = message == null ? 0 : message.hashCode();
        int k = messageTopMargin;
        int l = indicatorSize;
        int i1 = Float.floatToIntBits(messageTextSize);
        return (((i * 31 + j) * 31 + k) * 31 + l) * 31 + i1;
    }

    public static ProgressParams create(Context context)
    {
        ProgressParams params = new ProgressParams();
        // colorHard first holds the indicator size and is later reused for the top padding.
        int colorHard = f0_2.d(context, 48F);
        params.indicatorSize = colorHard;
        params.width = f0_2.d(context, 168F);
        params.height = -2;
        params.background = ToastUtil.createRoundBackground(f0_2.d(context, 8F), 1073741824);
        params.touchModal = true;
        params.messageTextSize = f0_2.o(context, 16F);
        params.dimAmount = 0.35F;
        int lrMargin = f0_2.d(context, 16F);
        colorHard = f0_2.d(context, 24F);
        params.paddingLeft = lrMargin;
        params.paddingRight = lrMargin;
        params.paddingTop = colorHard;
        params.paddingBottom = f0_2.d(context, 16F);
        params.messageTopMargin = f0_2.d(context, 16F);
        // This ARGB value is white at alpha 0xCC, about 80% opaque.
        params.messageColor = 0xccffffff;
        params.animDuration = 800;
        params.interpolator = new LinearInterpolator();
        params.progressStyle = 1;
        params.arcColor = -1;
        // With both flags cleared, the default dialog is neither cancelable nor canceled by an
        // outside touch.
        params.cancelable = false;
        params.canceledOnTouchOutside = false;
        return params;
    }
}
