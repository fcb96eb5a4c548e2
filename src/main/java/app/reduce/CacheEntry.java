package app.reduce;

/** What the class caches hold for one class. */
public class CacheEntry {
}
