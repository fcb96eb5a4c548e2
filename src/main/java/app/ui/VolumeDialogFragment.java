/*
 * Bottom dialog for choosing a volume from 0 to 100, with a seek bar, minus and plus buttons, and
 * a reset button. Subclasses read their own arguments in readArguments and act on the chosen
 * volume in onConfirm. The volume field tracks the bar. Cancel dismisses the dialog, but back
 * presses and touches outside it do not.
 */
package app.ui;

import app.util.ToastUtil;
import app.util.ViewStateUtils2;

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

import com.prisario.ringtone.activity.base.BaseActivity;

import tool.music.ringtonemaker.R;

/**
 * Shared base for dialogs that manage a volume level (0-100).
 * Subclasses implement onConfirm(), called when the enter button is clicked.
 */
public abstract class VolumeDialogFragment extends ThemedDialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private TextView titleView;
    private SeekBar volumeBar;
    private ImageView subButton;
    private ImageView addButton;
    /**
     * Starts from the "volume" argument, or 0 when it is absent. It then follows every progress
     * change, including those made by the buttons.
     */
    protected int volume;

    @Override
    protected final boolean isBottomGravity() {
        return true;
    }

    @Override
    protected final boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected final Drawable getBackgroundDrawable() {
        return ContextCompat.getDrawable(activity, R.drawable.bottom_dialog_bg);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            volume = arguments.getInt("volume");
            // readArguments runs only when arguments exist, after volume has been read from them.
            readArguments(arguments);
        }
        View view = inflater.inflate(R.layout.dialog_mix_set_volume, container, false);
        titleView = view.findViewById(R.id.title);
        volumeBar = view.findViewById(R.id.seekBar);
        volumeBar.setOnSeekBarChangeListener(this);
        volumeBar.setMax(100);
        ImageView cancel = view.findViewById(R.id.cancel_tv);
        ImageView enter = view.findViewById(R.id.enter_tv);
        subButton = view.findViewById(R.id.sub_iv);
        addButton = view.findViewById(R.id.add_iv);
        // Both buttons share one enabled/disabled tint list. onProgressChanged toggles their
        // enabled state at the ends of the range.
        ImageViewCompat.setImageTintList(subButton, ViewStateUtils2.createDisabledEnabledColorList(-1, -2130706433));
        ImageViewCompat.setImageTintList(addButton, ViewStateUtils2.createDisabledEnabledColorList(-1, -2130706433));
        cancel.setOnClickListener(this);
        enter.setOnClickListener(this);
        view.findViewById(R.id.reset_iv).setOnClickListener(this);
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // The title is set here because setProgress below triggers onProgressChanged only when the
        // value actually changes. For example, a starting volume of 0 does not trigger it.
        titleView.setText(((BaseActivity) activity).getString(R.string.current_volume) + " " + volume + "%");
        volumeBar.setProgress(volume);
        return view;
    }

    protected abstract void readArguments(Bundle arguments);

    @Override
    public final boolean applyThemeTag(View view, androidx.privacysandbox.ads.adservices.topics.e_2 theme, Object tag) {
        if (tag.equals("seekbar")) {
            // The background colour depends on theme.o() and the progress colour is theme.j(). The
            // 5 is passed through unchanged to createProgressDrawable.
            int bgColor = theme.o() ? 788529152 : -2130706433;
            ((SeekBar) view).setProgressDrawable(ToastUtil.createProgressDrawable(bgColor, theme.j(), 5));
            return true;
        }
        return super.applyThemeTag(view, theme, tag);
    }

    @Override
    public final boolean isCancelable() {
        return false;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.enter_tv) {
            onConfirm();
        } else if (view.getId() == R.id.cancel_tv) {
            dismiss();
        } else if (view.getId() == R.id.reset_iv) {
            // Reset moves to 100, the maximum, not to the starting volume.
            volumeBar.setProgress(100);
        } else if (view.getId() == R.id.add_iv) {
            // Plus and minus step by 1 and stop at the ends, so plus at 100 or minus at 0 does
            // nothing.
            if (volumeBar.getProgress() >= volumeBar.getMax()) return;
            volumeBar.setProgress(volumeBar.getProgress() + 1);
        } else if (view.getId() == R.id.sub_iv) {
            if (volumeBar.getProgress() <= 0) return;
            volumeBar.setProgress(volumeBar.getProgress() - 1);
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        volume = progress;
        titleView.setText(((BaseActivity) activity).getString(R.string.current_volume) + " " + progress + "%");
        // Plus is disabled at 100 and minus at 0, matching the guards in onClick.
        addButton.setEnabled(progress != seekBar.getMax());
        subButton.setEnabled(progress != 0);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    protected abstract void onConfirm();
}
