/*
 * Unchecked exception WaveLoader throws when a loaded wave is no longer wanted.
 */
package app.editor;

final class CancelledException extends RuntimeException {
    public CancelledException() {
    }
}
