package app.download;

/** Version of the online category list and how long (ms) it may be used before asking again. */
public final class CategoryVersionInfo {
    private final String version;
    private final long interval;

    public CategoryVersionInfo(String version, long interval) {
        this.version = version;
        this.interval = interval;
    }

    public String getVersion() {
        return version;
    }

    public long getInterval() {
        return interval;
    }
}
