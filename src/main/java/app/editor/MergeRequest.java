/*
 * Merge request; the first record's source is the second file.
 */
package app.editor;

import java.util.ArrayList;

public final class MergeRequest extends RequestBase {
    public String name;
    public int offset;
    public ArrayList records;
}
