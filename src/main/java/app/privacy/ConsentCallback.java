package app.privacy;

/**
 * Consent listener whose handlers implement onResult.
 */
public interface ConsentCallback extends ConsentListener {
    void onResult(int result);

    @Override
    default void onConsentResult(int result) {
        onResult(result);
    }
}
