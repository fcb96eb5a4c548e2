/*
 * Bottom-sheet dialog for setting both volume and playback speed for an AudioTrimActivity host,
 * each with a seek bar and plus and minus buttons. Volume maps to its bar as a percentage. Speed
 * runs from 0.5x to 2x over a two-part scale, converted by speedToFraction and fractionToSpeed,
 * and moves by 0.1 per button press. Enter reads both bars back and passes them to the host;
 * cancel just closes the dialog.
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

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.view.seekbar.SignSeekBar;
import com.prisario.ringtone.view.seekbar.SignSeekBarListener;

import app.ui.ThemedDialogFragment;
import app.util.ToastUtil;
import app.util.ViewStateUtils2;

import tool.music.ringtonemaker.R;

public class TrimVolumeDialog extends ThemedDialogFragment
        implements View.OnClickListener, SignSeekBarListener {
    private float volume;
    private TextView volumeValue, speedValue;
    private SignSeekBar volumeSeekBar, speedSeekBar;
    private ImageView volumeSubIv, volumeAddIv, speedSubIv, speedAddIv;
    /**
     * The speed bounds match the ends of the speed scale: through fractionToSpeed, progress 0
     * reads as 0.5 and the bar maximum reads as 2.0.
     */
    private float speed, maxSpeed = 2f, minSpeed = 0.5F;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            volume = bundle.getFloat("volume");
            speed = bundle.getFloat("speed");
        }

        View view = inflater.inflate(R.layout.dialog_trim_set_volume, container, false);
        volumeValue = view.findViewById(R.id.volume_value_tv);
        speedValue = view.findViewById(R.id.speed_value_tv);
        volumeSeekBar = view.findViewById(R.id.volume_seekBar);
        speedSeekBar = view.findViewById(R.id.speed_seekBar);

        volumeSubIv = view.findViewById(R.id.volume_sub_iv);
        volumeSubIv.setOnClickListener(this);
        volumeAddIv = view.findViewById(R.id.volume_add_iv);
        volumeAddIv.setOnClickListener(this);
        speedSubIv = view.findViewById(R.id.speed_sub_iv);
        speedSubIv.setOnClickListener(this);
        speedAddIv = view.findViewById(R.id.speed_add_iv);
        speedAddIv.setOnClickListener(this);

        view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.enter_tv).setOnClickListener(this);
        volumeSeekBar.setOnSeekListener(this);
        speedSeekBar.setOnSeekListener(this);
        // A volume of 0 and a speed of 0.5 both put their bar at position 0. For those values, the
        // labels and button states are filled in by calling the callback directly.
        if (volume == 0) {
            onProgressChanged(volumeSeekBar, 0);
        }
        if (speed == 0.5f) {
            onProgressChanged(speedSeekBar, 0);
        }
        volumeSeekBar.setProgress((int) (volume * 100 + 0.5));
        // The speed bar position is the scale fraction times the bar maximum; for example, 1.5x
        // gives 0.2 + 0.5 / 1.25 = 0.6 of the maximum.
        speedSeekBar.setProgress(speedToFraction(speed) * speedSeekBar.getMax());
        return view;
    }

    @Override
    protected boolean hasDefaultBackground() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    public boolean applyTheme(View view, e_2 theme, Object config) {
        // Icons tagged "volumeDialogIcon" get the tint list built from 0xffffffff and 0x80ffffff,
        // which follows their enabled state. Non-ImageViews are left untouched, but the tag is
        // still reported as handled.
        if ("volumeDialogIcon".equals(config)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ViewStateUtils2.createDisabledEnabledColorList(0xffffffff, 0x80ffffff));
            }
            return true;
        }
        // Seek bars get the same stroke progress drawable as in SetVolumeDialog; any other tag
        // falls back to the base class.
        if (config.equals("seekbar")) {
            int alpha = theme.o() ? 0x2f000000 : 0x80ffffff;
            ((SeekBar) view).setProgressDrawable(ToastUtil.createStrokeDrawable(alpha, theme.j(), 5));
            return true;
        }
        return super.applyTheme(view, theme, config);
    }

    @Override
    public void onProgressChanged(SignSeekBar signSeekBar, int progress) {
        if (signSeekBar == volumeSeekBar) {
            volumeValue.setText(((BaseActivity) activity).getString(R.string.current_volume) + " " + progress + "%");
            volumeAddIv.setEnabled(progress != signSeekBar.getMax());
            volumeSubIv.setEnabled(progress != 0);
        } else if (signSeekBar == speedSeekBar) {
            // The label shows the speed truncated to a tenth. The plus and minus buttons are
            // disabled exactly at 2.0 and 0.5.
            float speed = fractionToSpeed(progress / (float) signSeekBar.getMax());
            speedValue.setText(((BaseActivity) activity).getString(R.string.audio_speed) + ": " + speed + " x");
            speedAddIv.setEnabled(speed != maxSpeed);
            speedSubIv.setEnabled(speed != minSpeed);
        }
    }

    @Override
    public void onStartTrackingTouch() {

    }

    @Override
    public void onStopTrackingTouch() {

    }

    @Override
    public void onClick(View v) {
        float fraction;
        switch (v.getId()) {
            case R.id.enter_tv:
                dismiss();
                // Volume is progress divided by 100, while speed is converted back through the
                // two-part scale; both are then handed to the host in one call.
                volume = volumeSeekBar.getProgress() / 100f;
                speed = fractionToSpeed(speedSeekBar.getProgress() / (float) speedSeekBar.getMax());
                if (activity instanceof AudioTrimActivity) {
                    ((AudioTrimActivity) activity).setVolumeSpeed(volume, speed);
                }
                break;
            case R.id.cancel_tv:
                dismiss();
                break;
            case R.id.volume_add_iv:
                if (volumeSeekBar.getProgress() < volumeSeekBar.getMax()) {
                    volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
                }
                break;
            case R.id.volume_sub_iv:
                if (volumeSeekBar.getProgress() > 0) {
                    volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
                }
                break;
            case R.id.speed_add_iv:
                // Here fraction holds the current speed, not a bar fraction. It is raised by 0.1,
                // capped at maxSpeed and mapped back, so 1.9 becomes 2.0 and moves the bar to its
                // maximum.
                fraction = fractionToSpeed(speedSeekBar.getProgress() / (float) speedSeekBar.getMax());
                if (fraction < maxSpeed) {
                    fraction += 0.1f;
                    if (fraction > maxSpeed) {
                        fraction = maxSpeed;
                    }
                    speedSeekBar.setProgress(speedToFraction(fraction) * speedSeekBar.getMax());
                }
                break;
            case R.id.speed_sub_iv:
                // The mirror of the plus button: 0.6 drops to 0.5 (capped at minSpeed), which maps
                // to bar position 0.
                fraction = fractionToSpeed(speedSeekBar.getProgress() / (float) speedSeekBar.getMax());
                if (fraction > minSpeed) {
                    fraction -= 0.1f;
                    if (fraction < minSpeed) {
                        fraction = minSpeed;
                    }
                    speedSeekBar.setProgress(speedToFraction(fraction) * speedSeekBar.getMax());
                }
                break;
            default:
                break;
        }
    }

    // speeds 0.5..1 map to the first fifth of the bar, 1..2 to the rest
    private static float speedToFraction(float value) {
        // For example, 0.75 gives 0.25 / 0.5 / 5 = 0.1. A speed of 1.0 takes the lower branch and
        // gives 0.2, where the two parts meet.
        if (value > 1) {
            return 0.2f + ((value - 1) / 1.0f) / 1.25f;
        } else {
            return ((value - 0.5f) / 0.5f) / 5.0f;
        }
    }

    // inverse of speedToFraction, truncated to steps of 0.1
    private static float fractionToSpeed(float value) {
        float temp;
        int tag;
        // Below 0.2, the lower part scales to 5..9 tenths; otherwise the result is 10..20 tenths,
        // and the int cast drops the rest. For example, 0.1 gives (int) (5 * 0.5 + 5) = 7, i.e.
        // 0.7, and 0.5 gives (int) (10 * 0.375 + 10) = 13, i.e. 1.3.
        if (value < 0.2f) {
            tag = 5;
            temp = value * 5f;
        } else {
            tag = 10;
            temp = (value - 0.2f) * 1.25f;
        }
        return (int) (tag * temp + tag) / 10f;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ContextCompat.getDrawable(activity, R.drawable.bottom_dialog_bg);
    }

    @Override
    protected boolean isBottomSheet() {
        return true;
    }
}
