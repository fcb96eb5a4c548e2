/*
 * Orders Audio items by duration, longest first, with equal durations comparing as 0. For example,
 * 5000 and 3000 give -1, so 5000 sorts first.
 */
package app.download;

import com.prisario.ringtone.entity.Audio;

import java.util.Comparator;

final class DurationDescComparator implements Comparator {
    @Override
    public final int compare(Object audio1, Object audio2) {
        return ((Audio) audio1).getDuration() > ((Audio) audio2).getDuration() ? -1 : (((Audio) audio1).getDuration() == ((Audio) audio2).getDuration() ? 0 : 1);
    }
}
