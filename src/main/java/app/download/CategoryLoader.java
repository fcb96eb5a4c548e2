package app.download;

/** Shows the online categories; reload(type) loads them from the bundled list (1) or the cache. */
public interface CategoryLoader {
    void reload(int type);
}
