package storage.saf;

import app.alertfactory.RingtoneHelper;
import app.document.DocumentNode;
import app.fileops.FileTask;
import media.MediaIdLookup;
import app.text.StringBuilders;
import app.util.Logger;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.graphics.j_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SafPathUtils {

    private static final String TAG = "dev_".concat(SafPathUtils.class.getSimpleName());

    // Maps a path on the secondary storage volume to a document URI inside the granted SAF tree
    public static String toDocumentUri(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String docUri = null;
        List storagePaths = RingtoneHelper.getStoragePaths(context);
        DocumentUriStore store = DocumentUriStore.getInstance();
        String docUriPart = store.getDocumentUri();
        // Returns null unless at least two storage paths are known and a tree URI was saved. Index
        // 1 is taken as the volume the tree belongs to.
        if (storagePaths != null && storagePaths.size() >= 2 && !TextUtils.isEmpty(docUriPart)) {
            // A path equal to the volume root gains a trailing separator, so the remainder below
            // is not empty.
            if (((String) storagePaths.get(1)).equals(path)) {
                path = StringBuilders.of(path).append(File.separator).toString();
            }
            try {
                // Strips the volume prefix and encodes each separator as %2F. For example, volume
                // /storage/AB12 and path /storage/AB12/Music/a.mp3 give %2FMusic%2Fa.mp3.
                path = path.substring(((String) storagePaths.get(1)).length()).replaceAll(File.separator, "%2F");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            // %3A is an encoded colon. One part means the tree has no folder after the volume id,
            // and two parts mean it does. Three or more parts leave docUri null.
            String[] split = docUriPart.split("%3A");
            if (split.length == 0) {
                return null;
            }
            if (split.length == 1) {
                docUri = "content://com.android.externalstorage.documents/tree/" + docUriPart + "/document/" + docUriPart + path;
            } else if (split.length == 2) {
                String folder = split[1];
                // Continuing the example with a saved value of AB12%3AMusic: the folder Music is
                // found at index 3, so the text after it, %2Fa.mp3, is appended. The result is
                // .../tree/AB12%3AMusic/document/AB12%3AMusic%2Fa.mp3. If the folder text is not
                // found, docUri stays null.
                int indexOf = path.indexOf(folder);
                if (indexOf >= 0) {
                    docUri = "content://com.android.externalstorage.documents/tree/" + docUriPart + "/document/" + docUriPart + path.substring(folder.length() + indexOf);
                }
            }
            String message = j_2.b("--->>> \u62fc\u63a5\u540e\u64cd\u4f5c\u8def\u5f84\uff1a", docUri);
            Logger.logDebug(TAG, message);
        }
        return docUri;
    }

    /**
     * Creates every missing folder of path through the document tree. path must start with the
     * external root plus a separator; a shorter path makes substring throw.
     */
    public static void createDocumentDirs(Context context, String path) {
        String rootPath = RingtoneHelper.getExternalPath(context) + File.separator;
        String[] split = path.substring(rootPath.length()).split("/");
        // Any failure in building the root node is caught and leaves document null, so nothing is
        // created.
        String docUri = toDocumentUri(context, rootPath);
        DocumentNode document;
        try {
            document = DocumentNode.fromTreeUri(context, Uri.parse(docUri));
        } catch (Exception e) {
            e.printStackTrace();
            document = null;
        }
        if (document != null) {
            // Walk down the path segments, creating any folder that does not exist yet
            for (String name : split) {
                // Children are matched by exact name in a linear scan, and a missing folder is
                // created. If creation returns null, the rest of the path is skipped.
                if (!TextUtils.isEmpty(name) && document != null) {
                    DocumentNode[] children = document.listFiles();
                    int childLength = children.length;
                    int index = 0;
                    DocumentNode child;
                    while (true) {
                        if (index >= childLength) {
                            child = null;
                            break;
                        }
                        child = children[index];
                        if (name.equals(child.getName())) {
                            break;
                        }
                        index++;
                    }
                    if (child == null) {
                        child = document.createDirectory(name);
                    }
                    document = child;
                }
            }
            if (document != null) {
                document.exists();
            }
        }
    }

    /**
     * Returns true whenever the file existed, whether or not a document URI was found or the
     * deletes succeeded. It returns false only for an empty path or a missing file.
     */
    private static boolean deleteDocumentAndEmptyParent(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        DocumentNode document = null;
        if (!TextUtils.isEmpty(path)) {
            String documentUri = toDocumentUri(context, path);
            if (!TextUtils.isEmpty(documentUri)) {
                document = DocumentNode.fromSingleUri(context, Uri.parse(documentUri));
            }
        }
        if (document != null) {
            document.delete();
        }
        // The parent is checked through java.io.File after the delete. It is removed only when
        // listing it gives null or no entries.
        File parentFile = new File(file.getParent());
        if (parentFile.exists()) {
            File[] files = parentFile.listFiles();
            if (files == null || files.length == 0) {
                DocumentNode parent = null;
                String parentPath = parentFile.getPath();
                if (!TextUtils.isEmpty(parentPath)) {
                    String parentUri = toDocumentUri(context, parentPath);
                    if (!TextUtils.isEmpty(parentUri)) {
                        parent = DocumentNode.fromSingleUri(context, Uri.parse(parentUri));
                    }
                }
                if (parent != null) {
                    parent.delete();
                }
            }
        }
        return true;
    }

    /**
     * A plain file is deleted directly. For a directory, cancellation is checked before each file,
     * and a cancel returns false even if some files were already removed. Otherwise the result is
     * true when at least one delete reported success, and false for an empty list.
     */
    public static boolean deleteWithCancelCheck(Context context, String path, FileTask task) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return deleteDocumentAndEmptyParent(context, path);
        }
        // 得到该目录下所有文件列表
        ArrayList<String> files = MediaIdLookup.getInstance().getFilePaths(path);
        if (!files.isEmpty()) {
            int deleted = 0;
            // 开始对列表中的文件一个个删除
            for (String filePath : files) {
                if (FileTask.isCancelled(task)) {
                    return false;
                }
                if (deleteDocumentAndEmptyParent(context, filePath)) {
                    deleted++;
                }
            }
            return deleted > 0;
        }
        return false;
    }
}
