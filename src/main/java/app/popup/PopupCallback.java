/*
 * Callback for a popup, telling when it is dismissed and when a value is selected or deselected.
 */
package app.popup;

public interface PopupCallback {
    void onDismiss();

    void onSelected(String value, boolean selected);
}
