/*
 * Installs itself as the default uncaught exception handler for the process. When enabled, which
 * is decided by Logger.isInCompany at init, a crash's stack trace is written to a timestamped text
 * file in an error folder under the public Documents directory, named after the package. Older API
 * levels write the file directly, and R and later insert it through MediaStore. The exception then
 * goes to the handler that was installed before, and the process is killed. init must run before a
 * crash for anything to be written.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static volatile CrashHandler instance;

    private boolean enabled;
    private Context appContext;
    private Thread.UncaughtExceptionHandler previousHandler;

    public final void init(Context context) {
        this.enabled = Logger.isInCompany;
        this.appContext = context.getApplicationContext();
        // The earlier default handler is kept and is passed the exception after this one runs.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipped on a repeat init, since keeping this as its own previous handler would make it
        // call itself.
        if (current != this) {
            this.previousHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        // When disabled, or e is null, no file is written, but the crash still goes to the
        // previous handler and the process still ends.
        if (enabled && e != null) {
            String stackTrace = androidx.constraintlayout.widget.ActivityHelpers.stackTraceText(e);
            Context context = appContext;
            if (context != null && stackTrace != null) {
                String storageRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                String crashDirPath = storageRoot + "/" + context.getPackageName() + "/error/";

                long timestampMillis = System.currentTimeMillis();
                // One shared pattern gives names like
                // Crash_<year>_<month>_<day>_<hour>_<minute>_<second>, so two crashes within the
                // same second map to the same file.
                String formattedTime = TimeUtils.formatDate(timestampMillis, "yyyy_MM_dd_HH_mm_ss");
                String crashFileName = "Crash_" + formattedTime;

                File crashFile = new File(crashDirPath, androidx.activity.result.d_2.f(crashFileName, ".txt"));
                String crashFilePath = crashFile.getAbsolutePath();

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                    // With delete true, an existing file of that name is removed and created empty
                    // before the trace is written.
                    FileUtils.createFile(crashFilePath, true);
                    com.airbnb.lottie.CommonHelpers.writeText(crashFile, stackTrace);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Files.FileColumns.TITLE, crashFileName);
                    values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, crashFile.getName());
                    // Gives the folder path below the external storage root, e.g.
                    // <root>/Documents/<package>/error/Crash_x.txt becomes
                    // Documents/<package>/error; a path outside the root comes back unchanged, so
                    // no row is inserted.
                    String relativePath = FileUtils.toRelativeDirPath(crashFilePath);
                    if (!StringHelper.equalsNullable(crashFilePath, relativePath)) {
                        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, relativePath);
                        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/plain");
                        values.put(MediaStore.Files.FileColumns.SIZE, stackTrace.length());
                        values.put(MediaStore.Files.FileColumns.DATE_ADDED, timestampMillis / 1000);
                        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, timestampMillis / 1000);
                        // 24 × 60 × 60 = 86,400, one day in seconds. It is cleared
                        // again below once written.
                        long expiration = timestampMillis / 1000 + 24L * 60 * 60;
                        values.put(MediaStore.Files.FileColumns.DATE_EXPIRES, expiration);
                        // The pending flag keeps the entry out of other apps' queries until the
                        // update at the end clears it.
                        values.put(MediaStore.Audio.Media.IS_PENDING, 1);
                        ContentResolver resolver = context.getContentResolver();
                        // insert returns null when no row is created; then nothing is written and
                        // the process still ends below.
                        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                        if (uri != null) {
                            ByteArrayInputStream in = null;
                            OutputStream out = null;
                            try {
                                byte[] data = stackTrace.getBytes();
                                out = resolver.openOutputStream(uri);
                                in = new ByteArrayInputStream(data);
                                if (out != null) {
                                    byte[] buffer = new byte[8192];
                                    int len;
                                    // Copies in 8192-byte chunks until read returns -1 at the end
                                    // of the data.
                                    while ((len = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, len);
                                    }
                                    out.flush();
                                }
                            } catch (IOException ignored) {
                                if (Logger.isInCompany) {
                                }
                            } finally {
                                com.airbnb.lottie.CommonHelpers.closeQuietly(in);
                                com.airbnb.lottie.CommonHelpers.closeQuietly(out);
                            }

                            // Cleared first so the update changes only the pending flag and
                            // expiry, not the columns set for the insert.
                            values.clear();
                            values.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
                            values.putNull(MediaStore.Files.FileColumns.DATE_EXPIRES);
                            resolver.update(uri, values, null, null);
                        }
                    }
                }
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
        // Ends the process after any previous handler returns, so the app does not keep running in
        // a broken state.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }
}
