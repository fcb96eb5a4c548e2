package editor;

/**
 * MergePlayer events, on the main thread. onPositionChanged carries the position on the merged
 * timeline in ms.
 */
public interface MergePlayerListener {
    void onPlayingChanged(boolean playing);

    void onLoadComplete();

    void onLoadFailed();

    void onPrepared();

    void onPositionChanged(int position);
}
