package app.chat.socket;

import app.listeners.ChatResponseHandler;
import app.listeners.ChatSocketCallback;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.WebSocket;

import util.Helpers;

/**
 * Text analysis (type 11): sends a document question on open and forwards each status reply as method 7.
 */
public final class TextAnalysisListener extends okhttp3.WebSocketListener {
    public final ChatClient client;
    public final String fileId;
    public final String fileName;
    public final String documentContext;
    public final String message;
    public final int modelIndex;
    public final String threadId;
    public final ErrorCallback errorCallback;
    public final SuccessCallback successCallback;

    public TextAnalysisListener(ChatClient chatClient, String fileId, String fileName, String documentContext, String message, int modelIndex, String threadId, ChatResponseHandler chatResponseHandler, ChatSocketCallback chatResponseHandler2) {
        super();
        this.client = chatClient;
        this.fileId = fileId;
        this.fileName = fileName;
        this.documentContext = documentContext;
        this.message = message;
        this.modelIndex = modelIndex;
        this.threadId = threadId;
        this.errorCallback = chatResponseHandler;
        this.successCallback = chatResponseHandler2;
    }

    @Override
    public final void onClosed(WebSocket webSocket, int i, String str) {
        super.onClosed(webSocket, i, str);
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable th, okhttp3.Response httpResponse) {
        super.onFailure(webSocket, th, httpResponse);
        webSocket.close(1002, "onFailure");
        // Closes with 1002, then passes the HTTP status text, or null if there was no response.
        this.errorCallback.onError(httpResponse == null ? null : httpResponse.message());
    }

    @Override
    public final void onMessage(WebSocket webSocket, String str) {
        super.onMessage(webSocket, str);
        // The pending timeout is cancelled before parsing, so even a malformed reply stops it.
        Future future = this.client.timeoutTask;
        if (future != null) {
            future.cancel(false);
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            String string = jSONObject.getString("threadId");
            String string2 = jSONObject.getString("status");
            // A plain status reply may carry no message; it is then forwarded without one.
            String string3 = jSONObject.optString("message");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("method", 7);
            jSONObject2.put("threadId", string);
            jSONObject2.put("status", string2);
            if (jSONObject.has("timestamp")) {
                jSONObject2.put("timestamp", jSONObject.getString("timestamp"));
            }
            if (jSONObject.has("message")) {
                jSONObject2.put("message", string3);
                // An error reply whose message is "flagged" is replaced by the readable notice.
                if ("error".equalsIgnoreCase(string2) && "flagged".equalsIgnoreCase(string3)) {
                    jSONObject2.put("message", "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                }
            }
            if (jSONObject.has("reason")) {
                jSONObject2.put("reason", jSONObject.getJSONObject("reason").getInt("reason"));
            }
            if (jSONObject.has("assistantId")) {
                jSONObject2.put("assistantId", jSONObject.getString("assistantId"));
            }
            // Error status has no close case here, so the socket stays open after an error reply.
            if (string2.equalsIgnoreCase("stop")) {
                webSocket.close(1000, "status - stop");
            } else if (string2.equalsIgnoreCase("in-progress")) {
                webSocket.close(1000, "status - in-progress");
            } else if (string2.equalsIgnoreCase("summarize")) {
                webSocket.close(1000, "status - summarized");
            }
            this.successCallback.onSuccess(jSONObject2);
        } catch (JSONException e) {
            this.errorCallback.onError("request onmessage " + e.getMessage());
        }
    }

    @Override
    public final void onOpen(WebSocket webSocket, okhttp3.Response httpResponse) {
        String fileName = this.fileName;
        ErrorCallback errorCallback = this.errorCallback;
        super.onOpen(webSocket, httpResponse);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("action", "routeEC2");
            jSONObject.put("fileUuid", this.fileId);
            // The extension is the text after the last dot: "notes.txt" gives "txt"; with no dot,
            // null removes the key.
            jSONObject.put("fileExt", fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1) : null);
            jSONObject.put("fileName", fileName);
            jSONObject.put("documentContext", this.documentContext);
            jSONObject.put("message", this.message);
            jSONObject.put("type", 11);
            // Index 0 picks gpt-4o-mini and 1 picks gpt-4o; any other value sends no model key.
            int i = this.modelIndex;
            if (i == 0) {
                jSONObject.put("model", "gpt-4o-mini");
            } else if (i == 1) {
                jSONObject.put("model", "gpt-4o");
            }
            jSONObject.put("threadId", this.threadId);
            String jSONObject2 = jSONObject.toString();
            webSocket.send(jSONObject2);
            // The timeout is armed only after the request has been sent.
            this.client.scheduleTimeout(webSocket, errorCallback);
        } catch (JSONException e) {
            Helpers.reportError(e, new StringBuilder("request onopen - "), errorCallback);
        }
    }
}
