/*
 * Continues a document question once the upload step hands over the stored file's id. It first
 * tells the success callback which file id was assigned. It then opens a chat socket through the
 * client and leaves the question to a ChatStreamListener built from the values captured at
 * construction. Both callbacks are passed on unchanged to that listener.
 */
package app.chat.socket;

import app.listeners.ChatResponseHandler;
import app.listeners.ChatSocketCallback;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

/**
 * Runs once a document upload yields its id, then opens the chat socket that asks about that file.
 */
public final class DocumentUploadHandler implements Consumer {
    public final ErrorCallback errorCallback;
    public final String fileName;
    public final String documentContext;
    public final String message;
    public final String threadId;
    public final SuccessCallback successCallback;
    public final ChatClient client;

    public DocumentUploadHandler(String fileName, String documentContext, String message, String threadId, ChatClient chatClient, ChatResponseHandler chatResponseHandler, ChatSocketCallback chatResponseHandler2) {
        this.errorCallback = chatResponseHandler;
        this.fileName = fileName;
        this.documentContext = documentContext;
        this.message = message;
        this.threadId = threadId;
        this.successCallback = chatResponseHandler2;
        this.client = chatClient;
    }

    /**
     * Expects the uploaded file's id as a String. Any other type fails the cast below with a
     * ClassCastException before anything is reported.
     */
    @Override
    public final void accept(Object uploadedId) {
        SuccessCallback successCallback = this.successCallback;
        String fileName = this.fileName;
        String documentContext = this.documentContext;
        String message = this.message;
        String threadId = this.threadId;
        ErrorCallback errorCallback = this.errorCallback;
        String fileUuid = (String) uploadedId;
        ChatClient chatClient = this.client;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("method", 100);
            jSONObject.put("fileUuid", fileUuid);
            // The method 100 notice reaches the success callback before the socket is opened, so a
            // receiver learns the file id ahead of anything the socket delivers.
            successCallback.onSuccess(jSONObject);
        } catch (JSONException ignored) {
            // The file id notice is best effort; the request goes on without it.
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("wss://chat-api.example/production/");
        // The listener gets the same file id that was just reported, plus the captured name,
        // context, message and thread id.
        chatClient.client.newWebSocket(requestBuilder.build(), new ChatStreamListener(chatClient, fileUuid, fileName, documentContext, message, threadId, successCallback, errorCallback));
    }
}
