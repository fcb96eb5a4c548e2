/*
 * Sorts contacts for an indexed list, first by their index letter string and then by name using a
 * Collator for the default locale, so names under one letter follow the user's language rules.
 */
package pinyin;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import model.ContactItem;

/** Orders contacts by index letter, then by name as the user's language sorts it. */
public class ContactNameComparator implements Comparator<ContactItem> {
    private final Collator collator = Collator.getInstance(Locale.getDefault());

    @Override
    public int compare(ContactItem a, ContactItem b) {
        // A null letter counts as "#"; plain compareTo places "#" before capital letters.
        String la = a.getLetter() == null ? "#" : a.getLetter();
        String lb = b.getLetter() == null ? "#" : b.getLetter();
        int byLetter = la.compareTo(lb);
        if (byLetter != 0) {
            return byLetter;
        }
        // Null names compare as empty, so they come first within their letter.
        String na = a.getName() == null ? "" : a.getName();
        String nb = b.getName() == null ? "" : b.getName();
        return collator.compare(na, nb);
    }
}
