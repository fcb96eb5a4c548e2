/*
 * A singleton `Key` that adds nothing to a digest, so every use of it contributes the same, empty
 * input. The private constructor makes `getInstance` the only way to get it.
 */
package key;

import java.security.MessageDigest;

import app.cache.Key;

public final class EmptySignature implements Key {

    private static final EmptySignature INSTANCE = new EmptySignature();

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    private EmptySignature() {
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}
