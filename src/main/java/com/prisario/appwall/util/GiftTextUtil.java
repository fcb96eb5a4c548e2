package com.prisario.appwall.util;

import android.content.Context;
import android.text.Html;

/**
 * Text of a gift's detail line: the server may send simple HTML; null gives an empty text.
 */
public final class GiftTextUtil {
    private GiftTextUtil() {
    }

    public static CharSequence format(Context context, Object detail) {
        if (detail == null) {
            return "";
        }
        String text = detail.toString();
        return text.indexOf('<') >= 0 ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : text;
    }
}
