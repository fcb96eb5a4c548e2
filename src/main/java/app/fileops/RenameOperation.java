/*
 * Moves an entry from its path to its target path by one of three routes that
 * FileOperation.execute chooses: File.renameTo, DocumentsContract.renameDocument on a document
 * URI, or a MediaStore display-name update. Each method casts the entry to MoveEntry. In the
 * document and MediaStore routes, exceptions are printed and end in false or zero rows.
 */
package app.fileops;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.view.f0_2;

import app.util.AppUtils;

import task.AudioTask;

import media.MediaIdLookup;

import entry.MoveEntry;

import storage.saf.SafPathUtils;

import java.io.File;

public final class RenameOperation extends FileOperation {
    @Override
    protected final boolean renameViaMediaStore(Context context) {
        // When the entry has no media URI, the source is looked up in MediaStore's files table.
        // With no match, a plain File.renameTo is used instead.
        Uri uri = ((MoveEntry) file).getMediaUri(2);
        if (uri == null) {
            String path = ((MoveEntry) file).getPath();
            long id = MediaIdLookup.queryMediaId(context, path);
            if (id != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri(f0_2.n(context, path)), id);
            } else {
                uri = null;
            }
        }
        if (uri == null) {
            Log.e("FileOperation", "Can't find Media Uri for file:" + ((MoveEntry) file).getPath());
            return new File(((MoveEntry) file).getPath()).renameTo(new File(((MoveEntry) file).getTargetPath()));
        } else {
            String fileName = ((MoveEntry) file).getTargetPath();
            int value = 0;

            try {
                ContentValues values = new ContentValues();
                // Only the file-name part of the target is written, as _display_name.
                values.put("_display_name", AppUtils.getFileName(fileName));
                ContentResolver cr = context.getContentResolver();
                value = cr.update(uri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Succeeds if any row changed or the target exists afterwards. Example: update throws
            // and value stays 0, but a file already at the target still yields true.
            if (value > 0 || new File(fileName).exists()) {
                return true;
            }
            return false;
        }
    }

    public RenameOperation(AudioTask file) {
        super(file);
    }

    /**
     * Renames through the source's document URI. A missing target folder is first created as
     * document directories, after a cancel check.
     */
    @Override
    protected final boolean renameViaDocument(Context context, FileTask task) {
        boolean renamed = false;

        try {
            String path = ((MoveEntry) file).getPath();
            String newName = AppUtils.getFileName(((MoveEntry) file).getTargetPath());

            File f = new File(path);
            if (f.exists()) {
                File f2 = new File(((MoveEntry) file).getTargetPath());
                File f3 = f2.getParentFile();
                // A target without a parent makes f3 null; the exception is caught and the result
                // is false.
                if (!f3.exists()) {
                    if (FileTask.isCancelled(task)) {
                        return false;
                    }

                    SafPathUtils.createDocumentDirs(context, f2.getParent());
                }

                ContentResolver cr = context.getContentResolver();
                String docUri = SafPathUtils.toDocumentUri(context, path);
                if (docUri != null) {
                    // Only the new name is passed, and a null returned URI leaves renamed false.
                    Uri uri = DocumentsContract.renameDocument(cr, Uri.parse(docUri), newName);
                    if (uri != null) {
                        renamed = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return renamed;
    }

    @Override
    protected final boolean renameFile(FileTask task) {
        File src = new File(getPath2());
        if (!src.exists()) {
            return false;
        }

        String newPath = ((MoveEntry) file).getTargetPath();
        if (FileTask.isCancelled(task)) {
            return false;
        }

        if (!src.renameTo(new File(newPath))) {
            return false;
        }

        File dest = new File(newPath);
        return dest.exists();
    }

    @Override
    protected final boolean isInDirectory(String path) {
        return ((MoveEntry) file).getPath().startsWith(path) ||
               ((MoveEntry) file).getTargetPath().contains(path);
    }
}
