package model.loader;

public final class EmptyModelLoaderFactory implements ModelLoaderFactory {
    private static final EmptyModelLoaderFactory INSTANCE = new EmptyModelLoaderFactory();

    /**
     * Every host gets the same EmptyModelLoader.get() result.
     */
    @Override
    public final ModelLoader build(MediaItemHost mediaItemHost) {
        return EmptyModelLoader.get();
    }

    public static EmptyModelLoaderFactory getInstance() {
        return INSTANCE;
    }

    @Deprecated
    public EmptyModelLoaderFactory() {
    }
}
