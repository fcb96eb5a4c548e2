/*
 * View animation that turns its target around the vertical axis between two angles with an
 * accelerate-decelerate curve. initialize records the parent's centre and creates the Camera, so
 * applyTransformation relies on it having run first. Each frame rotates the Camera about Y and
 * shifts the resulting matrix so the turn happens about that centre.
 */
package app.gift3;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.support.v4.media.g_2;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
    private Camera camera;
    private final float fromDegrees;
    private float pivotX;
    private float pivotY;
    private final float toDegrees;

    public FlipAnimation(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transform) {
        // The angle for this frame is derived from both end angles and interpolatedTime.
        float degrees = g_2.a(this.toDegrees, this.fromDegrees, interpolatedTime, this.fromDegrees);
        float centerX = this.pivotX;
        float centerY = this.pivotY;
        Camera camera = this.camera;
        Matrix matrix = transform.getMatrix();
        camera.save();
        // The Z offset is multiplied by zero, so the camera depth stays the same on every frame.
        camera.translate(0.0f, 0.0f, 0.0f * (1.0f - interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // preTranslate moves the pivot to the origin before the rotation and postTranslate moves
        // it back; without both, the view would swing around its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division comes first, so a parent 101 wide gives pivot 50.
        this.pivotX = (float) (parentWidth / 2);
        this.pivotY = (float) (parentHeight / 2);
        this.camera = new Camera();
    }
}
