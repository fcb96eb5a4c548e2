package imageload;

import com.bumptech.glide.load.Option;

/**
 * Glide options set on image requests of the app. FLAG_OPTION marks a request for a gift image,
 * so it is cached apart from the same file loaded elsewhere.
 */
public final class ImageOptions {
    public static final Option<Boolean> FLAG_OPTION = Option.memory("imageload.ImageOptions.FLAG_OPTION", Boolean.FALSE);

    private ImageOptions() {
    }
}
