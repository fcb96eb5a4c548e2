package app.event;

import java.util.ArrayList;

/** The files of a category were queued for download; urls are their addresses. */
public class CategoryChangedEvent {
    public final ArrayList urls;

    public CategoryChangedEvent(ArrayList urls) {
        this.urls = urls;
    }
}
