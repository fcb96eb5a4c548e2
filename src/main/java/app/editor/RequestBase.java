package app.editor;

import app.audio.AudioPlayInfo;

/**
 * Common part of a save request: the source, the selection start and end in ms, and options
 * handed to the piece builder.
 */
public class RequestBase {
    public AudioPlayInfo source;
    public Object options;
    public int start;
    public int end;
}
