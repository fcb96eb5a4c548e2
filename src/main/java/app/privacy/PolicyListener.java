package app.privacy;

/**
 * A policy page that registers with AppWallManager.loadAsync.
 */
public interface PolicyListener extends PolicyCallback {
}
