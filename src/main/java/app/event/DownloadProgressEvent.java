package app.event;

/** Progress (percent) of the download of one file. */
public class DownloadProgressEvent {
    public final String path;
    public final int progress;

    public DownloadProgressEvent(String path, int progress) {
        this.path = path;
        this.progress = progress;
    }
}
