package app.wall.gift;

/**
 * Told when the app wall's gift list changed.
 */
public interface AppWallDataListener {
    void onDataChanged();
}
