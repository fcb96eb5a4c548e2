package popup;

/**
 * Told when the user steps back through a folder path bar: true goes back to the root listing,
 * false to the parent of the current folder. The last path entry is dropped either way.
 */
public interface PopupListener {
    void setRootVisible(boolean visible);
}
