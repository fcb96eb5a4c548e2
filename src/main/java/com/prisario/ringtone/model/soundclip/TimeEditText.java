package com.prisario.ringtone.model.soundclip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import timeedit.TimeEditCallback;

/**
 * A field for a time typed as mm:ss.t. The typed text is handed to the callback when the done
 * key is pressed or the keyboard is closed with back.
 */
public class TimeEditText extends EditText implements TextView.OnEditorActionListener {
    private TimeEditCallback callback;

    public TimeEditText(Context context) {
        this(context, null);
    }

    public TimeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TimeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(this);
    }

    public void setCallback(TimeEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && this.callback != null) {
            this.callback.commitInput(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back while typing closes the keyboard and takes the text as it is.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && hasFocus() && this.callback != null) {
            this.callback.commitInput(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
