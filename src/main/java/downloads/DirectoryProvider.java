package downloads;

import android.support.v4.media.session.AppHelpers;

/** Folders of the downloaded online ringtones (each ends with a separator). */
public final class DirectoryProvider {
    private DirectoryProvider() {
    }

    /** Music/RingtoneMaker/Download/, where online ringtones are saved. */
    public static String getDownloadDirectory() {
        return AppHelpers.rootFolder() + "Download/";
    }

    public static String getRingtoneDir() {
        return getDownloadDirectory();
    }
}
