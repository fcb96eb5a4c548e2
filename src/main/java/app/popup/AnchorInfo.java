/*
 * Plain holder pairing an anchor's bounding rectangle with whether the anchor is visible; both
 * fields are public and mutable.
 */
package app.popup;

import android.graphics.RectF;

public final class AnchorInfo {
    public RectF bounds;
    public boolean visible;

    public AnchorInfo(RectF bounds, boolean visible) {
        this.bounds = bounds;
        this.visible = visible;
    }
}
