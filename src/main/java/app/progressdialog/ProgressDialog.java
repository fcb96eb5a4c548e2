/*
 * Builds the content of a progress dialog from a ProgressParams: a vertical layout holding a
 * square spinning indicator and, when a message is set, a centered text below it. show3 looks in
 * activeDialogs for a dialog under the key built from the params and the activity. If none is
 * found it constructs a new one, then shows whichever it has.
 */
package app.progressdialog;

import app.dialog.BaseDialog;
import app.dialog.DialogParams;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.f0_2;

import com.lb.library.progress.CommenProgressView;

public final class ProgressDialog extends BaseDialog
{
    private ProgressParams params2;

    @Override
    protected final LinearLayout createContentLayout(Context context, DialogParams params)
    {
        
        // The params must be a ProgressParams, or this cast throws ClassCastException.
        params2 = (ProgressParams)params;
        
        // Flag 32 is FLAG_NOT_TOUCH_MODAL. When touchModal is false, touches outside the window
        // pass to the windows behind it.
        if(!params2.touchModal)
            getWindow().setFlags(32, 32);
        
        LinearLayout linearLayout = new LinearLayout(context);
        // Orientation 1 is vertical, and gravity 1 centers the children horizontally.
        linearLayout.setOrientation(1);
        linearLayout.setPadding(params2.paddingLeft, params2.paddingTop, params2.paddingRight, params2.paddingBottom);
        linearLayout.setGravity(1);
        
        CommenProgressView progressView = new CommenProgressView(context, null);
        progressView.c(params2.animDuration);
        progressView.d(params2.interpolator);
        progressView.e(params2.progressStyle);
        
        // The drawable is created once and stored back into the params. Later dialogs built from
        // the same ProgressParams therefore share it, and a preset arcDrawable takes precedence
        // over arcColor.
        if(params2.arcDrawable == null)
        {
            ArcDrawable ad = new ArcDrawable(f0_2.d(context, 4F));
            ad.setArcColor(params2.arcColor);
            params2.arcDrawable = ad;
        }
        
        ArcDrawable dd = params2.arcDrawable;
        
        if (dd != null) {
            progressView.setImageDrawable(dd);
        }
        
        // The indicator is a square with sides of indicatorSize pixels.
        LinearLayout.LayoutParams progParams = 
                new LinearLayout.LayoutParams(params2.indicatorSize, params2.indicatorSize);
        linearLayout.addView(progressView, progParams);
        
        if(params2.message != null)
        {
            TextView textView = new TextView(context);
            // Unit 0 is pixels, so messageTextSize is taken as a pixel size. Text alignment 4
            // centers the text.
            textView.setTextSize(0, params2.messageTextSize);
            textView.setText(params2.message);
            textView.setTextColor(params2.messageColor);
            textView.setGravity(1);
            textView.setTextAlignment(4);
            LinearLayout.LayoutParams txParams = 
                    new LinearLayout.LayoutParams(-2, -2);
            txParams.topMargin = params2.messageTopMargin;
            linearLayout.addView(textView, txParams);
        }
        
        return linearLayout;
    }

    public static void show3(Activity activity, ProgressParams progressParams)
    {
        // Nothing is shown for a finishing activity. Otherwise a dialog already registered under
        // the same key is shown again instead of a second one being created.
        if(activity.isFinishing())
            return;
        String key = progressParams.buildKey(activity);
        BaseDialog dialog = (BaseDialog)activeDialogs.get(key);
        
        if(dialog == null)
            dialog = new ProgressDialog(activity, progressParams);
        
        dialog.show();
    }

    
    public ProgressDialog(Context context, ProgressParams theParams)
    {
        super(context, theParams);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        return super.dispatchTouchEvent(motionevent);
    }
}
