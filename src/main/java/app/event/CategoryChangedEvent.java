package app.event;

import java.util.ArrayList;

/** The files of a category were queued for download; the constructor gets their addresses. */
public class CategoryChangedEvent {
    public CategoryChangedEvent(ArrayList urls) {
    }
}
