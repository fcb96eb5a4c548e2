/*
 * Builds state-based colors and drawables from shared state arrays and hides or shows the soft
 * keyboard. ColorStateList and StateListDrawable take the first entry whose states match, so each
 * builder lists specific states before broader ones. showKeyboard relies on
 * FocusAndShowKeyboardTask, ShowKeyboardDelayedTask and MainThreadExecutor.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ViewStateUtils2 {

    /**
     * An empty state set matches every state, so it only works as the last fallback entry.
     */
    public static final int[] emptyState = new int[0];

    public static final int[] pressedState = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] selectedState = {android.R.attr.state_selected, android.R.attr.state_enabled};
    public static final int[] checkedState = {android.R.attr.state_checked, android.R.attr.state_enabled};
    public static final int[] focusedState = {android.R.attr.state_focused, android.R.attr.state_enabled};
    /**
     * A negated attribute means the state must be absent, so this matches a view that is not
     * enabled.
     */
    public static final int[] disabledState = {-android.R.attr.state_enabled};
    public static final int[] enabledState = {android.R.attr.state_enabled};

    /**
     * With an EditText, its window token is used. Otherwise only an Activity's content view can
     * supply a token, and any other context does nothing.
     */
    public static void hideKeyboard(EditText editText, Context context) {
        View view;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        if (editText != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            return;
        }
        if (context instanceof Activity) {
            view = ((Activity) context).findViewById(android.R.id.content);
            if (view == null) return;
        } else {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static ColorStateList createDisabledEnabledColorList(int enabledColor, int disabledColor) {
        return new ColorStateList(new int[][]{disabledState, enabledState}, new int[]{disabledColor, enabledColor});
    }

    /**
     * Pressed while enabled shows pressedColor. Every other state falls to the transparent
     * empty-set entry, which is also the initial state.
     */
    public static StateListDrawable createPressedSelector(int pressedColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(pressedState, new ColorDrawable(pressedColor));
        int[] states = emptyState;
        stateListDrawable.addState(states, new ColorDrawable(0));
        stateListDrawable.setState(states);
        return stateListDrawable;
    }

    public static ColorStateList createSelectedColorList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{selectedState, emptyState}, new int[]{selectedColor, normalColor});
    }

    /** Tint: selectedColor while selected, disabledColor while disabled, else normalColor. */
    public static ColorStateList createSelectorTint(int normalColor, int selectedColor, int disabledColor) {
        return createThreeStateColorList(normalColor, selectedColor, disabledColor);
    }

    /**
     * Disabled is listed first, so a disabled selected view gets disabledColor. A selected enabled
     * view gets selectedColor, and the rest get normalColor.
     */
    public static ColorStateList createThreeStateColorList(int normalColor, int selectedColor, int disabledColor) {
        return new ColorStateList(new int[][]{disabledState, selectedState, enabledState}, new int[]{disabledColor, selectedColor, normalColor});
    }

    /**
     * A given view gets focus and the keyboard from its own queue. With null, only the keyboard
     * request is posted to the main thread after 400 ms.
     */
    public static void showKeyboard(View view, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        if (view != null) {
            view.post(new FocusAndShowKeyboardTask(view, inputMethodManager));
        } else {
            MainThreadExecutor.getInstance().postDelayed(new ShowKeyboardDelayedTask(view, inputMethodManager), 400L);
        }
    }
}
