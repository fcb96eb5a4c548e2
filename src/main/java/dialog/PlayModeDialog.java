/*
 * Builds the play-mode dialog in code. The starting mode and interval come from the "playMode" and
 * "intervalTime" arguments, and a radio group and a seek bar edit them. Each change goes through
 * updateInterval, which recomputes the interval from the bar and greys the bar out in mode 0.
 * Either button dismisses the dialog; only OK passes the choice to the activity's
 * EditorDialogCallback.applyFade.
 */
package dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import app.ui.ThemedDialogFragment;

import tool.music.ringtonemaker.R;

/**
 * How the audios of a merge follow each other: end to end (mode 0), with a silent gap (mode 1)
 * or overlapping with a cross-fade (mode 2), and the gap or overlap in seconds (0 to 10, in
 * half-second steps). The merge screen gets the choice on confirm.
 */
public class PlayModeDialog extends ThemedDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Number of bar steps. Each step is half a second, so 20 steps give the 10 second maximum.
     */
    private static final int MAX_STEPS = 20;
    // Symbols instead of words: joined, gap, overlap.
    private static final String[] MODE_LABELS = {"\u25B6\u25B6", "\u25B6 \u2016 \u25B6", "\u25B6\u29D3\u25B6"};

    /**
     * Mode 0, 1 or 2: the tag of the checked radio button.
     */
    private int playMode;
    /**
     * Interval in seconds. After the first updateInterval it always equals the bar progress
     * divided by two.
     */
    private float intervalTime;
    private RadioGroup modeGroup;
    private SeekBar intervalBar;
    private TextView intervalText;
    private View okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments both fields keep their default of 0, which means mode 0 and 0 seconds.
        Bundle bundle = getArguments();
        if (bundle != null) {
            playMode = bundle.getInt("playMode");
            intervalTime = bundle.getFloat("intervalTime");
        }
        // Converts 20 dp to pixels; the bottom edge gets only half of that.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.play_mode);
        title.setTextSize(18);
        title.setTag("dialogTitle");
        root.addView(title);

        modeGroup = new RadioGroup(inflater.getContext());
        modeGroup.setOrientation(RadioGroup.HORIZONTAL);
        for (int mode = 0; mode < MODE_LABELS.length; mode++) {
            RadioButton button = new RadioButton(inflater.getContext());
            // Each button needs an id of its own, so the RadioGroup can keep one checked and
            // report it to onCheckedChanged.
            button.setId(View.generateViewId());
            // The tag holds the mode index, which onCheckedChanged reads back.
            button.setTag(mode);
            button.setText(MODE_LABELS[mode]);
            modeGroup.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // The group's listener is set only after this loop, so checking here fires no
            // onCheckedChanged. A stored mode outside 0 to 2 leaves no button checked.
            if (mode == playMode) {
                button.setChecked(true);
            }
        }
        modeGroup.setOnCheckedChangeListener(this);
        root.addView(modeGroup);

        intervalText = new TextView(inflater.getContext());
        intervalText.setTag("dialogMessage");
        root.addView(intervalText);
        intervalBar = new SeekBar(inflater.getContext());
        intervalBar.setMax(MAX_STEPS);
        // Converts seconds to half-second steps, clamped to 0..20. For example 3.2 s gives
        // round(6.4) = 6, which the final updateInterval turns back into 3.0 s.
        intervalBar.setProgress(Math.max(0, Math.min(MAX_STEPS, Math.round(intervalTime * 2))));
        intervalBar.setOnSeekBarChangeListener(this);
        root.addView(intervalBar);

        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setGravity(Gravity.END);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addButton(buttons, R.string.cancel);
        // Only the OK view is kept, so onClick can tell it apart from Cancel.
        okButton = addButton(buttons, R.string.ok);
        // Must run after the bar and the label exist, since it reads one and writes the other. It
        // also snaps intervalTime to the bar's steps.
        updateInterval();
        return root;
    }

    private TextView addButton(LinearLayout parent, int textRes) {
        TextView button = new TextView(parent.getContext());
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setText(textRes);
        button.setTag("dialogButton");
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }

    private void updateInterval() {
        // Progress 7 gives 3.5 s, shown with one decimal in the device locale.
        intervalTime = intervalBar.getProgress() / 2f;
        intervalText.setText(String.format(Locale.getDefault(), "%.1f s", intervalTime));
        // End to end has no interval.
        intervalBar.setEnabled(playMode != 0);
        intervalText.setEnabled(playMode != 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // When no view has the id, as with the -1 a cleared group reports, the mode stays
        // unchanged.
        View checked = group.findViewById(checkedId);
        if (checked != null) {
            playMode = (Integer) checked.getTag();
            updateInterval();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for every change, whether from the user or from code, so the label never lags the
        // bar.
        updateInterval();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Fires only for OK, and only when the hosting activity implements the callback. Mode 1 at
        // 2.5 s sends applyFade(2.5f, 1); mode 0 sends 0 seconds whatever the bar shows.
        if (v == okButton && activity instanceof EditorDialogCallback) {
            ((EditorDialogCallback) activity).applyFade(playMode == 0 ? 0f : intervalTime, playMode);
        }
    }
}
