package data;

import com.bumptech.glide.load.DataSource;

/** Loads one piece of data for an image request. */
public interface DataFetcher {
    void loadData(com.bumptech.glide.Priority priority, DataCallback callback);

    void cleanup();

    void cancel();

    Class getDataClass();

    DataSource getDataSource();
}
