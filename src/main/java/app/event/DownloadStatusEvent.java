package app.event;

/** The download of one file ended: status 0 done, else failed. */
public class DownloadStatusEvent {
    public final String path;
    public final int status;

    public DownloadStatusEvent(String path, int status) {
        this.path = path;
        this.status = status;
    }
}
