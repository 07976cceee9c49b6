package app.chat.socket;

/**
 * Receives a human-readable failure text, which may be null.
 */
public interface ErrorCallback {
    void onError(String error);
}
