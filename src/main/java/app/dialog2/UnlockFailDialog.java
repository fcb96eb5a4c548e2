/*
 * Shown after a rewarded ad ends without the unlock code. Cancel only closes it. Retry closes it
 * and, when a callback was passed in, opens a new DownloadMusicDialog with that callback so the ad
 * can be tried again.
 */
package app.dialog2;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.ThemedDialogFragment;
import app.util.ToastUtil;

import com.prisario.ringtone.activity.base.BaseActivity;

import tool.music.ringtonemaker.R;

public final class UnlockFailDialog extends ThemedDialogFragment implements View.OnClickListener {

    /**
     * Set only by the one-argument constructor; the no-argument one, which the framework uses when
     * it recreates the fragment, leaves it null.
     */
    private DownloadCallback callback;

    @Override
    public final void onClick(View v) {
        // Both buttons close with dismissAllowingStateLoss, so closing does not throw after the
        // activity's state is saved.
        if (v.getId() == R.id.cancel_tv) {
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.retry_tv) {
            dismissAllowingStateLoss();
            // With no callback, retry only closes the dialog.
            if (callback != null) {
                DownloadMusicDialog dialog = new DownloadMusicDialog();
                dialog.setCallback(callback);
                dialog.show(((BaseActivity) activity).getSupportFragmentManager(), null);
            }
        }
    }

    public UnlockFailDialog() {
    }

    public UnlockFailDialog(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected final Drawable getBackgroundDrawable() {
        int color = ((ColorDrawable) super.getBackgroundDrawable()).getColor();
        return ToastUtil.createRoundedDrawable(androidx.core.view.f0_2.d(activity, 5f), color);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_un_lock_fail, container, false);
        view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        View okTextView = view.findViewById(R.id.retry_tv);
        okTextView.setOnClickListener(this);
        // The retry button gets a rounded, pressable background built from the theme colour.
        okTextView.setBackground(ToastUtil.createRoundedSelector(getContext().getResources().getColor(R.color.theme_color), androidx.core.view.f0_2.d(getContext(), 3f), 0x33FFFFFF));
        return view;
    }
}
