package app.editor;

/**
 * Cut job: keeps start to end of the source as a new clip.
 */
public final class CutRequest extends RequestBase {
    public String name;
}
