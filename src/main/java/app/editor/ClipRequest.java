/*
 * Preview request: output name plus records that RingtoneMaker.makePreview reads.
 */
package app.editor;

import java.util.ArrayList;

public final class ClipRequest extends RequestBase {
    public String name;
    public ArrayList records;
}
