package app.decode;

/**
 * Progress and cancel check of a running decode.
 */
public interface DecodeCallback {
    boolean isCancelled();

    /** progress in percent; tag is the audio being decoded, if any. */
    void onProgress(int progress, Object tag);
}
