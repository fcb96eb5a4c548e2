/*
 * One-way flag: once set it stays set; reads and writes are synchronized.
 */
package app.util;

/**
 * A simple boolean flag.
 */
public final class BooleanFlag {
    private boolean flag = false;

    public synchronized final void set() {
        flag = true;
    }

    public synchronized final boolean isSet() {
        return flag;
    }
}
