package status;

/**
 * Whether the settings screen marks an item as new (e.g. an app update is available).
 */
public final class AdStatus {
    private boolean enabled;

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The mark is shown while the status is enabled. */
    public final boolean isShown() {
        return enabled;
    }
}
