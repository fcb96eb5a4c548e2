package app.shape;

import com.google.android.material.shape.CornerTreatment;

/**
 * A corner of a material shape with a fixed size in pixels; subclasses draw the corner.
 */
public abstract class CornerShape extends CornerTreatment {
    protected final float size;

    protected CornerShape(float size) {
        this.size = size;
    }
}
