package model;

/** Told by the contact loader about the row to show and the rows to refresh. */
public interface ContactListener {
    void onItemSelected(int position);

    void refreshItem(int position);

    void onContactClick(ContactItem contactItem);
}
