/*
 * Data fetcher that already holds its result: loadData hands the stored object to the callback at
 * once and reports it as local data, with nothing to cancel or clean up.
 */
package model.loader;

import com.bumptech.glide.load.DataSource;

import data.DataCallback;
import data.DataFetcher;

final class ObjectDataFetcher implements DataFetcher {
    private final Object data;

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class getDataClass() {
        // Requires a non-null stored object; its runtime class is reported as the data class.
        return this.data.getClass();
    }

    @Override
    public void loadData(com.bumptech.glide.Priority priority, DataCallback dataCallback) {
        dataCallback.onDataReady(this.data);
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    ObjectDataFetcher(Object obj) {
        this.data = obj;
    }
}
