/*
 * Callback that receives a result object with an int type tag.
 */
package app.wall.callback;

public interface ResultCallback {
    void onResult(int type, Object result);
}
