/*
 * Record request; mode 3 builds from records, mode 1 loops.
 */
package app.editor;

import java.util.ArrayList;

public final class RecordRequest extends RequestBase {
    public String name;
    public int mode;
    public int offset;
    public ArrayList records;
}
