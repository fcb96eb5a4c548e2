/*
 * Turns a name into Latin ASCII text for index letters using the ICU chain "Han-Latin;
 * Latin-ASCII", and always trims the result.
 */
package pinyin;

import android.icu.text.Transliterator;

/** Spells names in Latin letters (Chinese characters as pinyin) for the index letters. */
public final class PinyinUtil {
    /**
     * Built on first use and then reused; the synchronized method keeps it to one instance.
     */
    private static Transliterator transliterator;

    private PinyinUtil() {
    }

    public static synchronized String toPinyin(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // android.icu Transliterator is public only from API 29, so older systems get the text
        // trimmed but not converted.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            return text.trim();
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return transliterator.transliterate(text).trim();
        } catch (RuntimeException e) {
            return text.trim();
        }
    }
}
