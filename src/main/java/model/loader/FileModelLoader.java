/*
 * Loader that accepts File models and builds load data keyed by the file itself, with a
 * FileDataFetcher given the file and the injected factory.
 */
package model.loader;

import key.ObjectKey;

import load.Options;

import java.io.File;

public final class FileModelLoader implements ModelLoader {
    private final FileDataFetcherFactory fileLoader;

    @Override
    public final LoadData buildLoadData(Object obj, int i, int i2, Options options) {
        File file = (File) obj;
        return new LoadData(new ObjectKey(file), new FileDataFetcher(file, this.fileLoader));
    }

    public FileModelLoader(FileDataFetcherFactory factory) {
        this.fileLoader = factory;
    }

    @Override
    public final boolean handles(Object obj) {
        // The cast is the only check: a non-File model throws ClassCastException, and any File
        // returns true.
        File file = (File) obj;
        return true;
    }
}
