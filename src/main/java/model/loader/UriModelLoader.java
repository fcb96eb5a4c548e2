/*
 * Glide model loader whose behaviour depends on which constructor built it. The mode field and the
 * delegate's type go together: mode 0 stores a ModelLoader and mode 1 an application Context, and
 * buildLoadData and handles cast accordingly. Mode 0 passes the converted Uri on to the delegate;
 * mode 1 builds a MediaStore video thumbnail fetcher itself.
 */
package model.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import com.bumptech.glide.load.data.mediastore.ThumbFetcher;

import java.io.File;

// Mode 0 turns a path or uri string into a Uri for the delegate loader; mode 1 loads video thumbnails.
public final class UriModelLoader implements ModelLoader {
    public final int mode;
    private final Object delegate;

    @Override
    public final ModelLoader.LoadData buildLoadData(Object obj, int i, int i2, Options options) {
        Uri uri;
        switch (this.mode) {
            case 0:
                String str = (String) obj;
                if (TextUtils.isEmpty(str)) {
                    uri = null;
                } else if (str.charAt(0) == '/' || (uri = Uri.parse(str)).getScheme() == null) {
                    // A leading slash, or a string without a scheme, is treated as a file path;
                    // for example "/sdcard/a.jpg" becomes a file Uri, while a string with a scheme
                    // such as content keeps its parsed Uri.
                    uri = Uri.fromFile(new File(str));
                }
                ModelLoader.LoadData loadData = null;
                if (uri == null) {
                    return null;
                }
                ModelLoader modelLoader = (ModelLoader) this.delegate;
                // Returns null when the delegate refuses the Uri, leaving the model to other
                // loaders.
                if (modelLoader.handles(uri)) {
                    loadData = modelLoader.buildLoadData(uri, i, i2, options);
                }
                return loadData;
            default:
                uri = (Uri) obj;
                // Thumbnails are served only for known sizes no larger than 512 by 384, and
                // Integer.MIN_VALUE marks an unknown size. Example: 400x300 passes, 600x300 does
                // not.
                boolean z = i != Integer.MIN_VALUE && i2 != Integer.MIN_VALUE && i <= 512 && i2 <= 384;
                if (!z) {
                    return null;
                }
                Long l = (Long) options.get(VideoDecoder.TARGET_FRAME);
                // Only requests whose TARGET_FRAME option is exactly -1 get a thumbnail; a missing
                // option or any specific frame returns null.
                if (l == null || l.longValue() != -1) {
                    return null;
                }
                return new ModelLoader.LoadData(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher((Context) this.delegate, uri));
        }
    }

    public UriModelLoader(ModelLoader modelLoader) {
        this.mode = 0;
        this.delegate = modelLoader;
    }

    public UriModelLoader(Context context) {
        this.mode = 1;
        // Keeps the application context so the loader does not hold on to an activity.
        this.delegate = context.getApplicationContext();
    }

    @Override
    public final boolean handles(Object obj) {
        switch (this.mode) {
            case 0:
                String str = (String) obj;
                return true;
            default:
                // Mode 0 claims every string; mode 1 defers to AppHelpers.isMediaUri.
                return android.support.v4.media.session.AppHelpers.isMediaUri((Uri) obj);
        }
    }
}
