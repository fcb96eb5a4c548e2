/*
 * Orders Audio items by size, largest first, with equal sizes comparing as 0. Both arguments are
 * cast, so a non-Audio element throws.
 */
package app.download;

import com.prisario.ringtone.entity.Audio;

import java.util.Comparator;

final class SizeDescComparator implements Comparator {
    @Override
    public final int compare(Object audio1, Object audio2) {
        return ((Audio) audio1).getSize() > ((Audio) audio2).getSize() ? -1 : (((Audio) audio1).getSize() == ((Audio) audio2).getSize() ? 0 : 1);
    }
}
