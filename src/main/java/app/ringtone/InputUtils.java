package app.ringtone;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Set-up of a file name field: characters a file name cannot hold are dropped as they are typed,
 * and the keyboard shows "done".
 */
public final class InputUtils {
    private static final String ILLEGAL_CHARACTERS = "\\/:*?\"<>|\n\r\t";

    private InputUtils() {
    }

    public static void setup(EditText editText) {
        InputFilter[] current = editText.getFilters();
        InputFilter[] filters = new InputFilter[current.length + 1];
        System.arraycopy(current, 0, filters, 0, current.length);
        filters[current.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (ILLEGAL_CHARACTERS.indexOf(c) >= 0) {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                // null keeps the input as typed.
                return kept;
            }
        };
        editText.setFilters(filters);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
}
