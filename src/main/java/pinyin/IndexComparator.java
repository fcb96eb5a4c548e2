/*
 * Compares index letters in plain string order, except that "#" sorts after every other value and
 * two "#" values compare equal.
 */
package pinyin;

import java.util.Comparator;

/** Orders index letters A..Z with "#" last. */
public class IndexComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        boolean hashA = "#".equals(a);
        boolean hashB = "#".equals(b);
        if (hashA || hashB) {
            return hashA == hashB ? 0 : hashA ? 1 : -1;
        }
        return a.compareTo(b);
    }
}
