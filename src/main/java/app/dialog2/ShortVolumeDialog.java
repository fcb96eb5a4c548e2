/*
 * Shows a non-cancelable bottom sheet with a seek bar and minus and plus buttons for one mix
 * track's volume, starting from the percentage in its arguments. Each progress change rewrites the
 * title label and enables or disables the buttons at the ends of the range. Only the confirm
 * button hands the bar's value, with the isShort flag, to an AudioMixActivity host; cancel just
 * closes.
 */
package app.dialog2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.ringtone.activity.AudioMixActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.view.seekbar.SignSeekBar;
import com.prisario.ringtone.view.seekbar.SignSeekBarListener;

import app.ui.ThemedDialogFragment;
import app.util.ViewStateUtils2;

import tool.music.ringtonemaker.R;

/**
 * Bottom sheet for the volume of one of the two audios of a mix ("isShort" picks which), as a
 * whole percentage. On confirm the mix screen gets the percentage.
 */
public class ShortVolumeDialog extends ThemedDialogFragment implements View.OnClickListener, SignSeekBarListener {
    /**
     * From the "isShort" argument; passed back unchanged to the mix screen to say which track the
     * value belongs to.
     */
    private boolean isShort;
    /**
     * Starting percentage; 0 when the argument is missing.
     */
    private int volume;
    private TextView title;
    private SignSeekBar seekBar;
    private ImageView subIv, addIv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isShort = bundle.getBoolean("isShort");
            volume = bundle.getInt("volume");
        }
        View view = inflater.inflate(R.layout.dialog_set_volume, container, false);
        title = view.findViewById(R.id.title);
        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnSeekListener(this);
        subIv = view.findViewById(R.id.sub_iv);
        addIv = view.findViewById(R.id.add_iv);
        // White when enabled and half-transparent white when disabled, so a button at the end of
        // the range looks greyed out.
        ImageViewCompat.setImageTintList(subIv, ViewStateUtils2.createDisabledEnabledColorList(0xffffffff, 0x80ffffff));
        ImageViewCompat.setImageTintList(addIv, ViewStateUtils2.createDisabledEnabledColorList(0xffffffff, 0x80ffffff));
        view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.enter_tv).setOnClickListener(this);
        subIv.setOnClickListener(this);
        addIv.setOnClickListener(this);
        // Setting 0 may report no change, so the label is filled in directly.
        if (volume == 0) {
            onProgressChanged(seekBar, 0);
        }
        seekBar.setProgress(volume);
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
    public void onProgressChanged(SignSeekBar signSeekBar, int progress) {
        // E.g. progress 75 gives the current-volume text followed by " 75%"; the cast requires the
        // host to be a BaseActivity.
        title.setText(((BaseActivity) activity).getString(R.string.current_volume) + " " + progress + "%");
        // At the bar's max the plus button is disabled and at 0 the minus button, so each stays
        // usable only while a step is still possible.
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
        int id = v.getId();
        if (id == R.id.enter_tv) {
            // Dismissed first; the value is then read from the seek bar and only an
            // AudioMixActivity host receives it, any other host gets nothing.
            dismiss();
            if (activity instanceof AudioMixActivity) {
                ((AudioMixActivity) activity).setVolume(seekBar.getProgress(), isShort);
            }
        } else if (id == R.id.cancel_tv) {
            dismiss();
        } else if (id == R.id.add_iv) {
            // Plus and minus move by one and stop at the ends, so the value stays within 0..max.
            if (seekBar.getProgress() < seekBar.getMax()) {
                seekBar.setProgress(seekBar.getProgress() + 1);
            }
        } else if (id == R.id.sub_iv) {
            if (seekBar.getProgress() > 0) {
                seekBar.setProgress(seekBar.getProgress() - 1);
            }
        }
    }
}
