/*
 * Contract for filling ContentValues from a source object, listing keys, removing, resetting.
 */
package app.util;

import android.content.ContentValues;

public interface ContentAdapter {
    void bindValues(ContentValues values, Object source);

    String[] getKeys(Object object);

    void remove(Object object);

    void reset();
}
