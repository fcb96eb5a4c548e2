package app.event;

/** The "Most Download" category finished downloading. */
public class CategoryChangedEvent2 {
}
