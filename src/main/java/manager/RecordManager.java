package manager;

import android.content.Context;

import app.editor.AudioEditor;

/**
 * Controls of the running recording, for the dialogs of the record screen.
 */
public final class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Stops the recording and throws it away. */
    public void cancel(Context context) {
        AudioEditor.getInstance().cancel(context);
    }

    /** Continues a paused recording. */
    public void resume() {
        AudioEditor.getInstance().resume();
    }
}
