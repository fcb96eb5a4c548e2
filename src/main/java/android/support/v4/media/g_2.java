package android.support.v4.media;

public final class g_2 {
    private g_2() {
    }

    /**
     * Linear interpolation: (end - start) * fraction + base.
     */
    public static float a(float end, float start, float fraction, float base) {
        return (end - start) * fraction + base;
    }
}
