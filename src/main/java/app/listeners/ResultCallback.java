package app.listeners;

/**
 * Receives the yes/no outcome of a request.
 */
public interface ResultCallback {
    /**
     * Gets true when the request succeeded and false when it did not.
     */
    void onResult(boolean success);
}
