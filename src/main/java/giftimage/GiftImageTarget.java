/*
 * Guards one ImageView against stale results. setUrl stores the awaited url as a tag keyed by the
 * view's own id, and every callback shows its result only while that tag still equals the url the
 * result belongs to. The view is held weakly, so a pending load does not keep it alive.
 */
package giftimage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * An ImageView waiting for a gift image. The view remembers the url it waits for, so a late image
 * of an earlier url (a recycled row) is not shown.
 */
public final class GiftImageTarget {
    private final WeakReference<ImageView> view;
    private final Drawable placeholder;
    private String url;

    public GiftImageTarget(ImageView imageView, Drawable placeholder) {
        this.view = new WeakReference<>(imageView);
        this.placeholder = placeholder;
    }

    public void setUrl(String url) {
        this.url = url;
        ImageView imageView = view.get();
        if (imageView != null) {
            imageView.setTag(imageView.getId(), url);
        }
    }

    private ImageView current(String forUrl) {
        ImageView imageView = view.get();
        if (imageView == null) {
            return null;
        }
        Object wanted = imageView.getTag(imageView.getId());
        // Equality that handles null, so two nulls match. If a row is reused for url B and a late
        // image of url A arrives, tag B differs from A and the image is dropped.
        if (wanted != null ? !wanted.equals(forUrl) : forUrl != null) {
            return null;
        }
        return imageView;
    }

    public void onLoadStarted() {
        // Checks the view against this target's latest url.
        ImageView imageView = current(url);
        if (imageView != null) {
            imageView.setImageDrawable(placeholder);
        }
    }

    public void onBitmapLoaded(String forUrl, Bitmap bitmap) {
        ImageView imageView = current(forUrl);
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void onLoadFailed(String forUrl) {
        ImageView imageView = current(forUrl);
        if (imageView != null) {
            imageView.setImageDrawable(placeholder);
        }
    }
}
