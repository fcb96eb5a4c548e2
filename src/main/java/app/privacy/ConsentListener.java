package app.privacy;

/**
 * Receives the one result of a consent request: 0 ads may be loaded, 1 close the app, 2 nothing to do.
 */
public interface ConsentListener {
    void onConsentResult(int result);
}
