package model;

import java.util.ArrayList;

/** The contacts read so far, sorted for the list. */
public class ContactEvent {
    public ArrayList<ContactItem> contacts;
}
