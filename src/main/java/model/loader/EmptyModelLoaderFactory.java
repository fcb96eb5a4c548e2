/*
 * Glide model loader factory that returns the shared UnitModelLoader for every request. It is
 * exposed as one shared instance, and teardown has nothing to release.
 */
package model.loader;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UnitModelLoader;

public final class EmptyModelLoaderFactory implements ModelLoaderFactory {
    /**
     * A single instance is enough because the factory holds no state.
     */
    private static final EmptyModelLoaderFactory INSTANCE = new EmptyModelLoaderFactory();

    /**
     * Every host gets the same UnitModelLoader.getInstance() result.
     */
    @Override
    public final ModelLoader build(MultiModelLoaderFactory mediaItemHost) {
        return UnitModelLoader.getInstance();
    }

    @Override
    public final void teardown() {
    }

    public static EmptyModelLoaderFactory getInstance() {
        return INSTANCE;
    }

    @Deprecated
    public EmptyModelLoaderFactory() {
    }
}
