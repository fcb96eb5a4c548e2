package app.fragment;

/**
 * Holds the host. View holders cast their listener to this class to reach host.callback.
 */
final class MediaItemListenerAdapter implements MediaItemListener {
    final MediaItemHost host;

    MediaItemListenerAdapter(MediaItemHost mediaItemHost) {
        this.host = mediaItemHost;
    }
}
