package bus;

/**
 * Receives the events posted to the app's event bus (selection changes, saved audio, ...).
 */
public interface PayloadListener {
    void onPayload(Object payload);
}
