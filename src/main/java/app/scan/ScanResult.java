package app.scan;

/**
 * Counts of one media scan: audio files found that the media store did not list yet, and how
 * many of them it then accepted.
 */
public final class ScanResult {
    public int scannedCount;
    public int addedCount;

    public ScanResult(int scannedCount, int addedCount) {
        this.scannedCount = scannedCount;
        this.addedCount = addedCount;
    }
}
