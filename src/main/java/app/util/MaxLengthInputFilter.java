/*
 * Input filter that stops an edit field at maxLength chars, showing a toast with the limit once
 * there is no room left. The part of the insert that fits is kept, never cut between the two chars
 * of a surrogate pair.
 */
package app.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import tool.music.ringtonemaker.R;

public final class MaxLengthInputFilter implements InputFilter {
    private final int maxLength;
    private final Context context;

    public MaxLengthInputFilter(Context context, int maxLength) {
        this.maxLength = maxLength;
        this.context = context;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // keep is the text that stays outside the replaced range; e.g. max 10, dest length 8,
        // nothing replaced, inserting 5 gives available 2, so the first 2 chars are kept.
        int keep = dest.length() - (dend - dstart);
        int available = maxLength - keep;
        if (available <= 0) {
            ToastUtil.show(context, 0, context.getString(R.string.edit_text_limit, maxLength));
            return "";
        } else if (available >= end - start)
            return null;

        end = available + start;
        // If the cut ends on a high surrogate, that char is dropped too; when it was the only char
        // kept, nothing is inserted.
        if (Character.isHighSurrogate(source.charAt(end - 1))) {
            if (end - 1 == start)
                return "";
            else
                --end;
        }

        return source.subSequence(start, end);
    }
}
