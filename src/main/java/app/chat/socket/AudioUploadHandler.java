/*
 * Reacts to a finished sound-to-text upload by turning its file uuid into a follow-up socket
 * request. accept first sends a notice with method 100 and the uuid to the success callback. It
 * then opens a WebSocket through the client's HTTP client and hands the uuid, thread id, file name
 * and both callbacks to a MediaRequestListener, which drives the exchange from there. All fields
 * are set once in the constructor and only read afterwards.
 */
package app.chat.socket;

import app.listeners.ChatSocketCallback;

import app.listeners.SoundToTextCallback;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

/**
 * Runs once a sound-to-text upload yields a file uuid. It announces the uuid to the caller, then opens the file
 * socket.
 */
public final class AudioUploadHandler implements Consumer {
    public final ChatClient client;
    public final SuccessCallback successCallback;
    public final String threadId;
    public final String fileName;
    public final ErrorCallback errorCallback;

    public AudioUploadHandler(ChatClient client, SoundToTextCallback successCallback, String threadId, String fileName, ChatSocketCallback chatResponseHandler) {
        this.client = client;
        this.successCallback = successCallback;
        this.threadId = threadId;
        this.fileName = fileName;
        this.errorCallback = chatResponseHandler;
    }

    @Override
    public final void accept(Object uploadedId) {
        SuccessCallback successCallback = this.successCallback;
        String threadId = this.threadId;
        String fileName = this.fileName;
        ErrorCallback errorCallback2 = this.errorCallback;
        // The consumer is raw, so the uuid arrives as Object; any value that is not a String
        // throws ClassCastException before the notice is built.
        String fileUuid = (String) uploadedId;
        ChatClient chatClient = this.client;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("method", 100);
            jSONObject.put("fileUuid", fileUuid);
            successCallback.onSuccess(jSONObject);
        } catch (JSONException e) {
            // The notice is optional; the socket is opened regardless.
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("wss://chat-socket.example/production/");
        Request request = requestBuilder.build();
        // The listener receives the same two callbacks as the notice path, so the socket's outcome
        // goes to the same caller that got the method 100 notice.
        MediaRequestListener listener = new MediaRequestListener(chatClient, fileUuid, threadId, fileName, successCallback, errorCallback2);
        chatClient.client.newWebSocket(request, listener);
    }
}
