/*
 * Keeps one document tree URI string in shared preferences under a fixed key. SafPathUtils reads
 * it to map file paths into that tree.
 */
package storage.saf;

import app.util.ActivityTracker;

import android.content.SharedPreferences;

public final class DocumentUriStore {

    private static DocumentUriStore instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private DocumentUriStore() {
    }

    public static synchronized DocumentUriStore getInstance() {
        if (instance == null) {
            instance = new DocumentUriStore();
        }
        return instance;
    }

    public final String getDocumentUri() {
        return this.prefs.getString("key_document_uri", null);
    }

    /**
     * Must run before getDocumentUri or saveDocumentUri, which use the prefs and editor set here.
     * It needs ActivityTracker to already hold the Application.
     */
    public final void init() {
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("my_preference", 0);
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    public final void saveDocumentUri(String uri) {
        // commit writes synchronously on the calling thread.
        this.editor.putString("key_document_uri", uri).commit();
    }

}
