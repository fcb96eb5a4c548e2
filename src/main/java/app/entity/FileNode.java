package app.entity;

import java.io.File;

/** A row of the folder browser: a folder, or an audio file. */
public class FileNode {
    public final File file;
    public final boolean isFile;

    public FileNode(File file) {
        this.file = file;
        this.isFile = file.isFile();
    }
}
