package media;

import java.io.File;
import java.util.ArrayList;

/** The folder browser screen, as FileManager drives it. */
public interface FileListener {
    /** root: the storage list is shown; isLoadParent: the user went one folder up. */
    void updatePathView(File dir, boolean root, boolean isLoadParent);

    /** The rows to show; snapPosition is the row to scroll to, or -1. */
    void onFilesLoaded(int snapPosition, ArrayList files);

    /** A folder row was opened; sourceExists is false when it vanished meanwhile. */
    void onSourceChecked(File dir, boolean sourceExists);
}
