/*
 * Takes the id produced by an image upload and reports it to the success callback as a method 100
 * notice with fileUuid. It then opens a new socket on the client's OkHttpClient with an
 * ImageAnalysisListener for that file, thread and message, instead of going through
 * ChatClient.send.
 */
package app.chat.socket;

import app.listeners.ChatResponseHandler;
import app.listeners.ChatSocketCallback;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

/** Runs once an image upload yields its id, then opens the image analysis socket for it. */
public final class ImageUploadHandler implements Consumer {
    public final String fileName;
    public final String threadId;
    public final String message;
    public final ChatClient chatClient;
    public final ErrorCallback errorListener;
    public final SuccessCallback successListener;

    /**
     * The ChatSocketCallback and ChatResponseHandler arguments are stored as ErrorCallback and
     * SuccessCallback.
     */
    public ImageUploadHandler(ChatClient chatClient, String fileName, String threadId, String message, ChatSocketCallback errorListener, ChatResponseHandler successListener) {
        this.chatClient = chatClient;
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.fileName = fileName;
        this.threadId = threadId;
        this.message = message;
    }

    // Reports the uploaded file's id, then opens the chat socket for it
    @Override
    public final void accept(Object fileId) {
        ErrorCallback errorCallback =  this.errorListener;
        String fileName = this.fileName;
        String threadId = this.threadId;
        String message = this.message;
        // The argument must be a String or null; any other type throws ClassCastException before
        // anything is reported.
        String id = (String) fileId;

        ChatClient chatClient = this.chatClient;
        try {
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("method", 100);
            jsonObject2.put("fileUuid", id);
            this.successListener.onSuccess(jsonObject2);
        } catch (JSONException e) {
            // A failure here is only reported, and the socket below is still opened.
            errorCallback.onError("file upload error");
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("wss://chat-socket.example/production/");
        Request request = requestBuilder.build();
        ImageAnalysisListener listener = new ImageAnalysisListener(id, fileName, threadId, message, chatClient, errorCallback, this.successListener);
        // The socket uses the client's OkHttpClient directly, so its replies go to
        // ImageAnalysisListener rather than PollingListener.
        chatClient.client.newWebSocket(request, listener);
    }
}
