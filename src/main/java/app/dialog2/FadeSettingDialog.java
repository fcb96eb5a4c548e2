/*
 * Bottom dialog for choosing fade-in and fade-out lengths in steps of 0.1 s. Each length lives
 * both as a float in seconds and as SeekBar progress from 0 to 100, meaning 0.0 to 10.0 s.
 * onProgressChanged keeps the float, its label and the plus and minus icons in step with the bar,
 * whether it moves by drag or by the icons. OK hands both values to the hosting activity if it is
 * one of three editor activities. Cancel and outside taps drop them.
 */
package app.dialog2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import app.ui.ThemedDialogFragment;
import app.util.ToastUtil;
import app.util.ViewStateUtils2;

import com.prisario.ringtone.activity.AudioMergeActivity2;
import com.prisario.ringtone.activity.AudioMixActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;

import tool.music.ringtonemaker.R;

public class FadeSettingDialog extends ThemedDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Seconds, kept equal to the matching bar's progress divided by 10; starts at 0 when no
     * arguments are given.
     */
    private float fadeIn;
    private float fadeOut;

    private TextView fadeInText, fadeOutText;
    private SeekBar fadeInSeekBar, fadeOutSeekBar;
    private ImageView fadeInAddIcon, fadeOutAddIcon, fadeInSubIcon, fadeOutSubIcon;

    /**
     * Stores the values as fragment arguments, which onCreateView reads back.
     */
    public static FadeSettingDialog newInstance(float fadeIn, float fadeOut, float volume) {
        FadeSettingDialog dialog = new FadeSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putFloat("fadeIn", fadeIn);
        bundle.putFloat("fadeOut", fadeOut);
        bundle.putFloat("volume", volume);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected final boolean shouldShowTitle() {
        return false;
    }

    @Override
    public final boolean applyStyle(View view, androidx.privacysandbox.ads.adservices.topics.e_2 style, Object tag) {
        // Views tagged "seekbar" get a progress drawable built from the style; all other tags go
        // to the parent class.
        if (tag.equals("seekbar")) {
            ((SeekBar) view).setProgressDrawable(ToastUtil.createSeekBarDrawable(style.o() ? 0x26000000 : 0x80FFFFFF, style.j(), 5));
            return true;
        }
        return super.applyStyle(view, style, tag);
    }

    @Override
    protected final Drawable getBackgroundDrawable() {
        return ContextCompat.getDrawable(activity, R.drawable.bottom_dialog_bg);
    }

    @Override
    public final boolean isCancelable() {
        // Reports the dialog as not cancelable.
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments both lengths stay at 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fadeIn = bundle.getFloat("fadeIn");
            fadeOut = bundle.getFloat("fadeOut");
        }
        View view = inflater.inflate(R.layout.dialog_fade_setting, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        fadeInText = view.findViewById(R.id.fade_in);
        fadeOutText = view.findViewById(R.id.fade_out);
        // Label format is the float plus "s", e.g. 1.5 shows "1.5s".
        fadeInText.setText(fadeIn + "s");
        fadeOutText.setText(fadeOut + "s");

        fadeInSeekBar = view.findViewById(R.id.fade_in_seekbar);
        fadeInSeekBar.setMax(100);
        fadeOutSeekBar = view.findViewById(R.id.fade_out_seekbar);
        fadeOutSeekBar.setMax(100);

        // Listeners are attached before the initial setProgress calls below, so those calls
        // already update labels and icons.
        fadeInSeekBar.setOnSeekBarChangeListener(this);
        fadeOutSeekBar.setOnSeekBarChangeListener(this);

        fadeInSubIcon = view.findViewById(R.id.fade_in_sub_iv);
        fadeInAddIcon = view.findViewById(R.id.fade_in_add_iv);
        fadeOutSubIcon = view.findViewById(R.id.fade_out_sub_iv);
        fadeOutAddIcon = view.findViewById(R.id.fade_out_add_iv);

        fadeInSubIcon.setOnClickListener(this);
        fadeInAddIcon.setOnClickListener(this);
        fadeOutSubIcon.setOnClickListener(this);
        fadeOutAddIcon.setOnClickListener(this);

        ImageViewCompat.setImageTintList(fadeInSubIcon, ViewStateUtils2.createDisabledEnabledColorList(-1, 0x80FFFFFF));
        ImageViewCompat.setImageTintList(fadeInAddIcon, ViewStateUtils2.createDisabledEnabledColorList(-1, 0x80FFFFFF));
        ImageViewCompat.setImageTintList(fadeOutSubIcon, ViewStateUtils2.createDisabledEnabledColorList(-1, 0x80FFFFFF));
        ImageViewCompat.setImageTintList(fadeOutAddIcon, ViewStateUtils2.createDisabledEnabledColorList(-1, 0x80FFFFFF));

        // Seconds become progress by times 10 with truncation: 2.5 gives 25, and 0.25 gives 2,
        // which the listener turns back into 0.2.
        fadeInSeekBar.setProgress((int) (fadeIn * 10));
        fadeOutSeekBar.setProgress((int) (fadeOut * 10));
        // A bar already at 0 reports no change, so for a zero value the handler is run by hand to
        // disable the minus icon.
        if (fadeIn == 0) {
            this.onProgressChanged(fadeInSeekBar, 0, false);
        }
        if (fadeOut == 0) {
            this.onProgressChanged(fadeOutSeekBar, 0, false);
        }
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View resultView = view.findViewById(R.id.fade_layout);
        // A touch outside the fade layout closes the dialog without applying the values.
        view.setOnTouchListener(new OutsideTouchListener(this,resultView));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                return;
            case R.id.fade_in_sub_iv:
                // Minus steps 0.1 s down to a floor of 0; setProgress fires onProgressChanged,
                // which updates fadeIn and the label.
                if (fadeInSeekBar.getProgress() > 0) {
                    fadeInSeekBar.setProgress(fadeInSeekBar.getProgress() - 1);
                }
                return;
            case R.id.fade_in_add_iv:
                // Plus steps up to the bar's max of 100, i.e. 10.0 s.
                if (fadeInSeekBar.getProgress() < fadeInSeekBar.getMax()) {
                    fadeInSeekBar.setProgress(fadeInSeekBar.getProgress() + 1);
                }
                return;
            case R.id.fade_out_sub_iv:
                if (fadeOutSeekBar.getProgress() > 0) {
                    fadeOutSeekBar.setProgress(fadeOutSeekBar.getProgress() - 1);
                }
                return;
            case R.id.fade_out_add_iv:
                if (fadeOutSeekBar.getProgress() < fadeOutSeekBar.getMax()) {
                    fadeOutSeekBar.setProgress(fadeOutSeekBar.getProgress() + 1);
                }
                return;
            case R.id.dialog_button_ok:
                break;
            default:
                return;
        }
        // Only OK reaches this point: the dialog closes, then the current values go to the
        // activity.
        dismiss();
        // For any other activity type the values are dropped.
        if (activity instanceof AudioTrimActivity) {
            ((AudioTrimActivity) activity).setFadeRange(fadeIn, fadeOut);
        } else if (activity instanceof AudioMergeActivity2) {
            ((AudioMergeActivity2) activity).onFadeChanged(fadeIn, fadeOut);
        } else if (activity instanceof AudioMixActivity) {
            ((AudioMixActivity) activity).setFade(fadeIn, fadeOut);
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == fadeInSeekBar) {
            // Example: progress 37 gives 3.7 s.
            fadeIn = progress / 10f;
            fadeInText.setText(fadeIn + "s");
            // Plus is disabled at the maximum and minus at 0, for both drag and icon changes.
            fadeInAddIcon.setEnabled(progress != seekBar.getMax());
            fadeInSubIcon.setEnabled(progress != 0);
        } else if (seekBar == fadeOutSeekBar) {
            fadeOut = progress / 10f;
            fadeOutText.setText(fadeOut + "s");
            fadeOutAddIcon.setEnabled(progress != seekBar.getMax());
            fadeOutSubIcon.setEnabled(progress != 0);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
