/*
 * Carries the VideoFileFragment that MediaItemViewHolder reaches by casting its listener to this
 * class.
 */
package app.fragment;

final class MediaItemListenerAdapter implements MediaItemListener {
    final VideoFileFragment host;

    MediaItemListenerAdapter(VideoFileFragment mediaItemHost) {
        this.host = mediaItemHost;
    }
}
