/*
 * Draws a quarter-circle corner whose radius is the fixed size scaled by the interpolation, so 0
 * gives a square corner and 1 the full radius.
 */
package app.shape;

import com.google.android.material.shape.ShapePath;

/**
 * A quarter-circle corner of the given radius.
 */
public class RoundedCornerShape extends CornerShape {

    public RoundedCornerShape(float radius) {
        super(radius);
    }

    @Override
    public void getCornerPath(ShapePath shapePath, float angle, float interpolation, float radius) {
        float r = this.size * interpolation;
        shapePath.reset(0, r, 180, 180 - angle);
        shapePath.addArc(0, 0, 2 * r, 2 * r, 180, angle);
    }
}
