package app.shape;

import com.google.android.material.shape.ShapePath;

/**
 * A corner cut off by a straight line, the given size along each edge.
 */
public class CutCornerShape extends CornerShape {

    public CutCornerShape(float size) {
        super(size);
    }

    @Override
    public void getCornerPath(ShapePath shapePath, float angle, float interpolation, float radius) {
        float s = this.size * interpolation;
        shapePath.reset(0, s, 180, 180 - angle);
        shapePath.lineTo((float) (Math.sin(Math.toRadians(angle)) * s), (float) (Math.sin(Math.toRadians(90 - angle)) * s));
    }
}
