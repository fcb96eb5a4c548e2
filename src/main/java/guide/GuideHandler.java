package guide;

/**
 * An action run once a view has been laid out (see ViewStateUtils.runOnGlobalLayout).
 */
public abstract class GuideHandler implements Runnable {
}
