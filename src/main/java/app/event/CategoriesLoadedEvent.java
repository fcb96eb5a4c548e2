package app.event;

/** The online categories (and with them the favourites) were loaded again. */
public class CategoriesLoadedEvent {
}
