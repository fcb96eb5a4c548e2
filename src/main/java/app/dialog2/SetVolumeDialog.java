/*
 * Bottom-sheet dialog for choosing a volume in percent, from 0 up to the seek bar's maximum, with
 * plus and minus buttons that step by one. The start value comes from the "volume" argument as a
 * fraction. Pressing enter converts the bar position back to a fraction and passes it to the host
 * activity; it is used only when that host is an AudioMergeActivity2 or an AudioMixActivity.
 * Cancel just closes the dialog.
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
import androidx.privacysandbox.ads.adservices.topics.e_2;

import com.prisario.ringtone.activity.AudioMergeActivity2;
import com.prisario.ringtone.activity.AudioMixActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.view.seekbar.SignSeekBar;
import com.prisario.ringtone.view.seekbar.SignSeekBarListener;

import app.ui.ThemedDialogFragment;
import app.util.ToastUtil;
import app.util.ViewStateUtils2;

import tool.music.ringtonemaker.R;

public class SetVolumeDialog extends ThemedDialogFragment
        implements View.OnClickListener, SignSeekBarListener {
    /**
     * Held as a fraction, where 1.0 corresponds to progress 100 on the seek bar.
     */
    private float volume;
    private TextView title;
    private SignSeekBar seekBar;
    private ImageView subIv, addIv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            volume = bundle.getFloat("volume");
        }
        View view = inflater.inflate(R.layout.dialog_set_volume, container, false);
        title = view.findViewById(R.id.title);
        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnSeekListener(this);
        View cancelTv = view.findViewById(R.id.cancel_tv);
        View enterTv = view.findViewById(R.id.enter_tv);
        subIv = view.findViewById(R.id.sub_iv);
        addIv = view.findViewById(R.id.add_iv);
        // Both icons get a tint list built from 0xffffffff and 0x80ffffff, so their look follows
        // the enabled state that onProgressChanged sets.
        ImageViewCompat.setImageTintList(subIv, ViewStateUtils2.createDisabledEnabledColorList(0xffffffff, 0x80ffffff));
        ImageViewCompat.setImageTintList(addIv, ViewStateUtils2.createDisabledEnabledColorList(0xffffffff, 0x80ffffff));

        cancelTv.setOnClickListener(this);
        enterTv.setOnClickListener(this);
        subIv.setOnClickListener(this);
        addIv.setOnClickListener(this);
        // For a volume of 0, the title and button states are set up by calling the callback
        // directly with progress 0.
        if (volume == 0) {
            onProgressChanged(seekBar, 0);
        }
        // Rounds to the nearest percent: 0.756 becomes 75.6 + 0.5 = 76.1, which the cast truncates
        // to 76.
        seekBar.setProgress((int) (volume * 100 + 0.5));
        return view;
    }

    @Override
    protected boolean hasDefaultBackground() {
        return false;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ContextCompat.getDrawable(activity, R.drawable.bottom_dialog_bg);
    }

    @Override
    protected boolean isBottomSheet() {
        return true;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean applyTheme(View view, e_2 theme, Object config) {
        // Views tagged "seekbar" get a stroke progress drawable whose first color is chosen from
        // two by the theme's boolean, with 5 as the last argument. Any other tag falls back to the
        // base class.
        if (config.equals("seekbar")) {
            int alpha = theme.o() ? 0x2f000000 : 0x80ffffff;
            ((SeekBar) view).setProgressDrawable(ToastUtil.createStrokeDrawable(alpha, theme.j(), 5));
            return true;
        }
        return super.applyTheme(view, theme, config);
    }

    @Override
    public void onProgressChanged(SignSeekBar signSeekBar, int progress) {
        title.setText(((BaseActivity) activity).getString(R.string.current_volume) + " " + progress + "%");
        // Plus is disabled at the bar's maximum and minus at 0, so the buttons mirror the bounds
        // that onClick also checks.
        addIv.setEnabled(progress != signSeekBar.getMax());
        subIv.setEnabled(progress != 0);
    }

    @Override
    public void onStartTrackingTouch() {

    }

    @Override
    public void onStopTrackingTouch() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enter_tv) {
            dismiss();
            // The dialog is dismissed first; then progress 76 becomes 0.76 and is sent to
            // whichever supported activity hosts the dialog. Any other host ignores it.
            volume = seekBar.getProgress() / 100f;
            if (activity instanceof AudioMergeActivity2) {
                ((AudioMergeActivity2) activity).onVolumeChanged(volume);
            } else if (activity instanceof AudioMixActivity) {
                ((AudioMixActivity) activity).setMixVolume(volume);
            }
        } else if (v.getId() == R.id.cancel_tv) {
            dismiss();
        } else if (v.getId() == R.id.add_iv) {
            if (seekBar.getProgress() < seekBar.getMax()) {
                seekBar.setProgress(seekBar.getProgress() + 1);
            }
        } else if (v.getId() == R.id.sub_iv) {
            if (seekBar.getProgress() > 0) {
                seekBar.setProgress(seekBar.getProgress() - 1);
            }
        }
    }
}
