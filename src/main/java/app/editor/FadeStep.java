/*
 * Mutable pair of an integer index and a float gain.
 */
package app.editor;

public final class FadeStep {
    public int index;
    public float gain;

    public FadeStep(int index, float gain) {
        this.index = index;
        this.gain = gain;
    }
}
