package entry;

/** A file handled by the file operations (delete, rename). */
public class FileEntry extends MoveEntry {
    public FileEntry(String path, String targetPath) {
        super(path, targetPath);
    }

    public FileEntry(String path) {
        super(path, null);
    }
}
