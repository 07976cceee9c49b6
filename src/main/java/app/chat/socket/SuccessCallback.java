/*
 * Receives a result payload, which every call here builds as a JSONObject.
 */
package app.chat.socket;

public interface SuccessCallback {
    void onSuccess(Object payload);
}
