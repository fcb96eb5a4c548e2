/*
 * Wraps a non-null object as a cache `Key`. The digest receives the object's `toString` bytes in
 * the `Key` `CHARSET`, and equality and hash code delegate to the wrapped object.
 */
package key;

import app.util.MediaUtils;

import java.security.MessageDigest;

import app.cache.Key;

public final class ObjectKey implements Key {
    private final Object object;

    public ObjectKey(Object object) {
        // Rejecting null here lets every later method dereference `object` directly.
        MediaUtils.checkNotNull(object);
        this.object = object;
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        // The digest follows `toString`, so two objects with the same string give the same digest
        // even when `equals` tells them apart.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return object.hashCode();
    }

    @Override
    public final String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }
}
