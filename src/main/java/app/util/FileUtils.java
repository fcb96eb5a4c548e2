/*
 * Static file helpers, all synchronized on one lock where they create files or build the cached
 * directory. createFile makes files or folders with their parents, deleteRecursively removes a
 * tree, and the name helpers split paths without touching the disk. getAppFilesDir builds and
 * caches the app's external files path, using the Application kept by ActivityTracker, and
 * toRelativeDirPath turns a path into the MediaStore relative folder that CrashHandler uses.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public final class FileUtils {
    public static final int NO_FLAG = 0;
    private static final Object lock = new Object();

    /**
     * A path ending in the separator is made as a folder, any other as an empty file; an existing
     * entry is left alone unless delete is true, in which case it is removed and made again.
     */
    public static void createFile(String path, boolean delete) {
        synchronized (lock) {
            File file = new File(path);
            final boolean isDir = path.endsWith(File.separator);
            if (file.exists()) {
                if (delete) {
                    file.delete();
                } else {
                    return;
                }
            }
            File parentFile = file.getParentFile();
            // Missing parent folders are created first, as createNewFile and mkdir need the parent
            // to exist.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                if (isDir) {
                    file.mkdir();
                } else {
                    file.createNewFile();
                }
            } catch (IOException e) {

                boolean isTest  = Logger.isInCompany;
            }
        }
    }

    /**
     * Skips null, missing or read-only entries; children are removed first because a folder can
     * only be deleted once empty.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists() || !file.canWrite()) {
            return;
        }
        if (file.isDirectory()) {
            File[] listFile = file.listFiles();
            if (listFile != null) {
                for (File child : listFile) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    public static boolean exists(String path) {
        return exists2(path);
    }

    public static boolean exists2(String path) {
        // A null path counts as missing.
        return path != null && new File(path).exists();
    }

    /**
     * @return app-specific external files directory, ending with a slash
     */
    public static String getAppFilesDir() {
        // Built once and cached; ActivityTracker must have been initialised first, since the
        // package name comes from its Application.
        if (appFilesDir == null) {
            synchronized (lock) {
                if (appFilesDir == null) {
                    Context context = ActivityTracker.getInstance().getApplication2();
                    final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File privateDir = new File(rootPath + "/Android/data/" + context.getPackageName() + "/files/");
                    try {
                        if (!privateDir.exists()) {
                            // If the folder cannot be made, the platform's external files
                            // directory is used when it is available; otherwise the first path is
                            // kept.
                            if (!privateDir.mkdirs()) {
                                File temp = context.getExternalFilesDir(null);
                                if (temp != null) {
                                    privateDir = temp;
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (Logger.isInCompany) {

                        }
                    }
                    // A slash is always added, so callers can append a file name directly.
                    appFilesDir = privateDir.getAbsolutePath() + "/";
                }
            }
        }
        return appFilesDir;
    }

    /**
     * @param path   file path
     * @param append 是否将扩展名中的".“也加入返回值中，如果是append，则返回的扩展名格式为".xxx"
     * @return 文件扩展名，小写，如果不是文件则返回""
     */
    public static String getFileExtension(String path, boolean append) {
        if (TextUtils.isEmpty(path))
            return "";

        // "/a/b/" and "/a/b." both give "".
        if (path.endsWith(File.separator) || path.endsWith("."))
            return "";

        int lastDotIndex = path.lastIndexOf('.');
        if (lastDotIndex < 0)
            return "";

        // 是目录文件，如：/app/url.a/xx
        int slashIndex = path.lastIndexOf(File.separatorChar);
        if (slashIndex > lastDotIndex)
            return "";
        // A dot right after the last slash is a hidden name with no extension: "/a/.nomedia" gives
        // "".
        if (++slashIndex == lastDotIndex)
            return "";

        // "/a/Song.MP3" gives "mp3", or ".mp3" when append is true.
        return path.substring(append ? lastDotIndex : lastDotIndex + 1).toLowerCase();
    }

    /**
     * @param path   file path
     * @param append whether to keep the extension in the returned name
     * @return file name without its directory, or "" if the path ends with a separator
     */
    public static String getFileName(String path, boolean append) {
        if (android.text.TextUtils.isEmpty(path)) {
            return "";
        }

        if (path.endsWith(File.separator)) {
            return "";
        }
        // "/a/song.mp3" has its slash at 2 and dot at 7, giving "song"; with append true the end
        // is the length, giving "song.mp3".
        int indexOfSlash = path.lastIndexOf(File.separatorChar);
        if (indexOfSlash < 0 || indexOfSlash == path.length() - 1) indexOfSlash = -1;
        int indexOfDot = append ? path.length() : path.lastIndexOf(".");
        // A dot before the last slash belongs to a folder: "/a.b/c" gives "c".
        if (indexOfDot <= indexOfSlash) indexOfDot = path.length();

        return path.substring(indexOfSlash + 1, indexOfDot);
    }

    public static String toRelativeDirPath(final String path) {
        if (path == null)
            return path;
        String externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        // Only paths below the external storage root are converted.
        if (!path.startsWith(externalRootPath))
            return path;
        int externalRootPathLength = externalRootPath.length();
        int indexSlash = path.lastIndexOf(File.separatorChar);
        // The relative directory must not be empty.
        return indexSlash > externalRootPathLength ? path.substring(externalRootPathLength, indexSlash) : path;
    }

    /**
     * Null until the first getAppFilesDir call fills it.
     */
    private static String appFilesDir;
}
