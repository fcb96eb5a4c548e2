package data;

/** Receives the data a fetcher loaded. */
public interface DataCallback {
    void onDataReady(Object data);
}
