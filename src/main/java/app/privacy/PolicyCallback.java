package app.privacy;

/**
 * Receives the policy HTML from PolicyLoader on the main thread; html is null when nothing could be loaded.
 */
public interface PolicyCallback {
    void onPolicyLoaded(String html);
}
