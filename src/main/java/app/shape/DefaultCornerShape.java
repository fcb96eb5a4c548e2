package app.shape;

/**
 * A plain square corner; the size is kept but not drawn.
 */
public class DefaultCornerShape extends CornerShape {

    public DefaultCornerShape(float size) {
        super(size);
    }
}
