/*
 * Wraps one document URI of the storage access framework and answers each question by querying the
 * content resolver anew, caching nothing. A tree node carries its granted tree, so it can list its
 * children as further tree nodes, while a node from a single URI lists nothing. A query or call
 * that throws is logged and turned into null, false or an empty array rather than passed on.
 */
package app.document;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;
import java.util.ArrayList;

/** A file or folder reached through the storage access framework (a granted document tree). */
public final class DocumentNode {
    private static final String TAG = "DocumentNode";

    private final Context context;
    private final Uri uri;
    /**
     * True for nodes built from a tree URI; only these can list children, and folders they create
     * inherit it.
     */
    private final boolean tree;

    private DocumentNode(Context context, Uri uri, boolean tree) {
        this.context = context;
        this.uri = uri;
        this.tree = tree;
    }

    /** The root folder of a granted tree. */
    public static DocumentNode fromTreeUri(Context context, Uri treeUri) {
        // A URI that already names a document inside the tree keeps that document; a bare tree URI
        // is resolved to the tree's root document.
        String id = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri) : DocumentsContract.getTreeDocumentId(treeUri);
        return new DocumentNode(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, id), true);
    }

    public static DocumentNode fromSingleUri(Context context, Uri uri) {
        return new DocumentNode(context, uri, false);
    }

    private String queryString(String column) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // No row, or a null value in the column, gives null just as a failed query does.
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "query " + uri + ": " + e);
        }
        return null;
    }

    public String getName() {
        return queryString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    public boolean exists() {
        // Existence is inferred from the provider returning a document id, so a missing document
        // and a failing query both read as false.
        return queryString(DocumentsContract.Document.COLUMN_DOCUMENT_ID) != null;
    }

    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            Log.w(TAG, "delete " + uri + ": " + e);
            return false;
        }
    }

    /** The children of a folder of a tree; empty for anything else. */
    public DocumentNode[] listFiles() {
        ArrayList<DocumentNode> list = new ArrayList<>();
        if (tree) {
            ContentResolver resolver = context.getContentResolver();
            // Children are listed by the id of this node's own document within its tree.
            Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
            try (Cursor c = resolver.query(children, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID},
                    null, null, null)) {
                while (c != null && c.moveToNext()) {
                    // Each child is built on this node's tree URI so it can be listed in turn;
                    // every child is marked as a tree node, files included.
                    list.add(new DocumentNode(context, DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0)), true));
                }
            } catch (Exception e) {
                Log.w(TAG, "list " + uri + ": " + e);
            }
        }
        return list.toArray(new DocumentNode[0]);
    }

    /** Makes a sub-folder; null when that fails. */
    public DocumentNode createDirectory(String name) {
        try {
            Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri,
                    DocumentsContract.Document.MIME_TYPE_DIR, name);
            // The new folder keeps this node's tree flag; a null result from the provider gives
            // null here too.
            return created == null ? null : new DocumentNode(context, created, tree);
        } catch (Exception e) {
            Log.w(TAG, "mkdir " + name + ": " + e);
            return null;
        }
    }
}
