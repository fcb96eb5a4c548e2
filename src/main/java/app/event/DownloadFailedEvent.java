package app.event;

/** A category download failed. */
public class DownloadFailedEvent {
}
