/*
 * Accepts any index of zero or more and rejects negative ones such as -1.
 */
package com.prisario.ringtone.activity;

import recycler.IndexFilter;

final class PositiveIndexFilter implements IndexFilter {
    @Override 
    public final boolean accept(int i) {
        return i >= 0;
    }
}
