package app.scan;

/**
 * Keeps the result of the last finished media scan.
 */
public final class ScanManager {
    private static volatile ScanManager instance;
    private volatile ScanResult scanResult;

    private ScanManager() {
    }

    public static ScanManager getInstance() {
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until a scan has finished.
     */
    public final ScanResult getScanResult() {
        return scanResult;
    }

    public final void setScanResult(ScanResult result) {
        this.scanResult = result;
    }
}
