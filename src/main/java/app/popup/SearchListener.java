package app.popup;

/**
 * Receives the text typed into a search box, and the request to close the keyboard when a
 * search is submitted.
 */
public interface SearchListener {
    void onQueryChanged(String text);

    void onHideKeyboard();
}
