package app.editor;

/**
 * Keeps the local players quiet while another player (the online preview) starts.
 */
public final class EditorManager {
    private static volatile EditorManager instance;

    private EditorManager() {
    }

    public static EditorManager getInstance() {
        if (instance == null) {
            synchronized (EditorManager.class) {
                if (instance == null) {
                    instance = new EditorManager();
                }
            }
        }
        return instance;
    }

    /**
     * Pauses the shared list player.
     */
    public final void reset() {
        PlayerManager manager = PlayerManager.getInstance();
        if (manager.isPlaying()) {
            manager.pause();
        }
    }
}
