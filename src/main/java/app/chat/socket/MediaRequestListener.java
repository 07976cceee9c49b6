package app.chat.socket;

import app.listeners.SoundToTextCallback;
import app.listeners.ChatResponseHandler;
import app.listeners.ChatSocketCallback;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.WebSocket;

import util.Helpers;

/**
 * Socket listener of the sound-to-text (type 8) and image generation (type 7) requests.
 * Each request kind is picked by which constructor runs; the callbacks below fire on the socket's
 * open, message and failure events.
 */
public final class MediaRequestListener extends okhttp3.WebSocketListener {
    // 0: file request that also reports the open, 1: file request, 2: image request
    public final int variant;
    public final ChatClient client;
    // The image request keeps its thread id, image parameters and message in these three fields.
    public final String fileId;
    public final String fileName;
    public final String threadId;
    public final SuccessCallback successCallback;
    public final ErrorCallback errorCallback;

    /**
     * Builds kind 0, which reports method 6 to the success callback as soon as the socket opens.
     */
    public MediaRequestListener(ChatClient chatClient, String fileId, String fileName, String threadId, SuccessCallback successCallback, ErrorCallback errorCallback) {
        super();
        this.variant = 0;
        this.client = chatClient;
        this.fileId = fileId;
        this.fileName = fileName;
        this.threadId = threadId;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    /**
     * Builds kind 1: the same file request as kind 0, but nothing is reported on open.
     */
    public MediaRequestListener(ChatClient chatClient, String fileId, String fileName, String threadId, ChatSocketCallback chatResponseHandler2, SoundToTextCallback successHandler) {
        super();
        this.variant = 1;
        this.client = chatClient;
        this.fileId = fileId;
        this.fileName = fileName;
        this.threadId = threadId;
        this.errorCallback = chatResponseHandler2;
        this.successCallback = successHandler;
    }

    @Override
    public final void onClosed(WebSocket webSocket, int i, String str) {
        // All three kinds only defer to the base class on close.
        switch (this.variant) {
            case 0:
                super.onClosed(webSocket, i, str);
                return;
            case 1:
                super.onClosed(webSocket, i, str);
                return;
            default:
                super.onClosed(webSocket, i, str);
                return;
        }
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable th, okhttp3.Response httpResponse) {
        switch (this.variant) {
            case 0:
                // Every kind closes with code 1002 before reporting, so the caller hears of the
                // failure once the socket is already shutting down.
                super.onFailure(webSocket, th, httpResponse);
                webSocket.close(1002, "onFailure");
                ErrorCallback errorCallback = this.errorCallback;
                String str = null;
                // With no HTTP response, such as a failed connect, the error callback gets null
                // rather than a message.
                if (httpResponse != null) {
                    str = httpResponse.message();
                }
                errorCallback.onError(str);
                return;
            case 1:
                super.onFailure(webSocket, th, httpResponse);
                webSocket.close(1002, "onFailure");
                ErrorCallback errorCallback2 = this.errorCallback;
                String str2 = null;
                if (httpResponse != null) {
                    str2 = httpResponse.message();
                }
                errorCallback2.onError(str2);
                return;
            default:
                super.onFailure(webSocket, th, httpResponse);
                webSocket.close(1002, "onFailure");
                ErrorCallback errorCallback3 = this.errorCallback;
                String str3 = null;
                if (httpResponse != null) {
                    str3 = httpResponse.message();
                }
                errorCallback3.onError(str3);
                return;
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, String str) {
        switch (this.variant) {
            case 0:
                super.onMessage(webSocket, str);
                try {
                    // The reply arrived, so the pending timeout is cancelled first and does not
                    // fire an error after success; false lets a running timeout task finish.
                    Future future = this.client.timeoutTask;
                    if (future != null) {
                        future.cancel(false);
                    }
                    JSONObject jSONObject = new JSONObject(str);
                    // threadId and status must be present; if either is missing, getString throws
                    // and the error callback runs instead of the success callback.
                    String string = jSONObject.getString("threadId");
                    String string2 = jSONObject.getString("status");
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("method", 7);
                    jSONObject2.put("threadId", string);
                    jSONObject2.put("status", string2);
                    if (jSONObject.has("timestamp")) {
                        jSONObject2.put("timestamp", jSONObject.getString("timestamp"));
                    }
                    if (jSONObject.has("message")) {
                        jSONObject2.put("message", jSONObject.getString("message"));
                    }
                    if (jSONObject.has("assistantId")) {
                        jSONObject2.put("assistantId", jSONObject.getString("assistantId"));
                    }
                    if (jSONObject.has("reason")) {
                        // reason is read as a nested object holding an int, so { "reason": {
                        // "reason": 3 } } becomes "reason": 3.
                        jSONObject2.put("reason", jSONObject.getJSONObject("reason").getInt("reason"));
                    }
                    // Every known status ends the socket with a normal 1000 close; "error" reuses
                    // the in-progress close text. Any other status leaves the socket open for more
                    // messages.
                    if ("stop".equalsIgnoreCase(string2)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("in-progress".equalsIgnoreCase(string2)) {
                        webSocket.close(1000, "status - in-progress");
                    } else if ("summarize".equalsIgnoreCase(string2)) {
                        webSocket.close(1000, "status - summarized");
                    } else if ("error".equalsIgnoreCase(string2)) {
                        webSocket.close(1000, "status - in-progress");
                    }
                    // The reply is sent on as method 7 after the close is started, whatever the
                    // status.
                    this.successCallback.onSuccess(jSONObject2);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onmessage "), this.errorCallback);
                    return;
                }
            case 1:
                super.onMessage(webSocket, str);
                // Unlike kind 0, the timeout is cancelled outside the try, so it is cancelled even
                // when the reply fails to parse.
                Future future2 = this.client.timeoutTask;
                if (future2 != null) {
                    future2.cancel(false);
                }
                try {
                    JSONObject jSONObject3 = new JSONObject(str);
                    String string3 = jSONObject3.getString("threadId");
                    String string4 = jSONObject3.getString("status");
                    JSONObject jSONObject4 = new JSONObject();
                    jSONObject4.put("method", 7);
                    jSONObject4.put("threadId", string3);
                    jSONObject4.put("status", string4);
                    if (jSONObject3.has("timestamp")) {
                        jSONObject4.put("timestamp", jSONObject3.getString("timestamp"));
                    }
                    if (jSONObject3.has("message")) {
                        jSONObject4.put("message", jSONObject3.getString("message"));
                    }
                    // This repeats kind 0 except that reason is copied before assistantId; key
                    // order does not matter in the JSON.
                    if (jSONObject3.has("reason")) {
                        jSONObject4.put("reason", jSONObject3.getJSONObject("reason").getInt("reason"));
                    }
                    if (jSONObject3.has("assistantId")) {
                        jSONObject4.put("assistantId", jSONObject3.getString("assistantId"));
                    }
                    if ("stop".equalsIgnoreCase(string4)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("in-progress".equalsIgnoreCase(string4)) {
                        webSocket.close(1000, "status - in-progress");
                    } else if ("summarize".equalsIgnoreCase(string4)) {
                        webSocket.close(1000, "status - summarized");
                    } else if ("error".equalsIgnoreCase(string4)) {
                        webSocket.close(1000, "status - in-progress");
                    }
                    this.successCallback.onSuccess(jSONObject4);
                    return;
                } catch (JSONException e2) {
                    Helpers.reportError(e2, new StringBuilder("request onmessage "), this.errorCallback);
                    return;
                }
            default:
                super.onMessage(webSocket, str);
                Future future3 = this.client.timeoutTask;
                if (future3 != null) {
                    future3.cancel(false);
                }
                try {
                    JSONObject jSONObject5 = new JSONObject(str);
                    // The image reply requires message, threadId and status; a missing one goes to
                    // the error callback.
                    String string5 = jSONObject5.getString("message");
                    String string6 = jSONObject5.getString("threadId");
                    String string7 = jSONObject5.getString("status");
                    JSONObject jSONObject6 = new JSONObject();
                    jSONObject6.put("method", 7);
                    jSONObject6.put("message", string5);
                    jSONObject6.put("threadId", string6);
                    jSONObject6.put("status", string7);
                    // spin is only forwarded when it is true; false or absent leaves the key out.
                    if (jSONObject5.has("spin") && jSONObject5.getBoolean("spin")) {
                        jSONObject6.put("spin", true);
                    }
                    if (jSONObject5.has("imageId")) {
                        jSONObject6.put("imageId", jSONObject5.getString("imageId"));
                    }
                    if (jSONObject5.has("reason")) {
                        jSONObject6.put("reason", jSONObject5.getJSONObject("reason").getInt("reason"));
                    }
                    if (jSONObject5.has("timestamp")) {
                        jSONObject6.put("timestamp", jSONObject5.getString("timestamp"));
                    }
                    // An error status whose message is "flagged" has the raw message replaced by a
                    // readable notice for the user.
                    if ("error".equalsIgnoreCase(string7) && "flagged".equalsIgnoreCase(string5)) {
                        jSONObject6.put("message", "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                    }
                    if (jSONObject5.has("reason")) {
                        jSONObject6.put("reason", jSONObject5.getJSONObject("reason").getInt("reason"));
                    }
                    // There is no summarize case here; an error status closes with the text
                    // "error".
                    if ("stop".equalsIgnoreCase(string7)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("in-progress".equalsIgnoreCase(string7)) {
                        webSocket.close(1000, "status - in-progress");
                    } else if ("error".equalsIgnoreCase(string7)) {
                        webSocket.close(1000, "error");
                    }
                    this.successCallback.onSuccess(jSONObject6);
                    return;
                } catch (JSONException e3) {
                    Helpers.reportError(e3, new StringBuilder("request onmessage "), this.errorCallback);
                    return;
                }
        }
    }

    @Override
    public final void onOpen(WebSocket webSocket, okhttp3.Response httpResponse) {
        switch (this.variant) {
            case 0:
                super.onOpen(webSocket, httpResponse);
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("action", "routeEC2");
                    jSONObject.put("fileId", this.fileId);
                    jSONObject.put("fileName", this.fileName);
                    // fileExt is the text after the last dot, so "report.v2.pdf" gives "pdf"; with
                    // no dot the key is given null, which org.json treats as removing it. A null
                    // fileName throws here.
                    jSONObject.put("fileExt", this.fileName.contains(".") ? this.fileName.substring(this.fileName.lastIndexOf(".") + 1) : null);
                    jSONObject.put("type", 8);
                    jSONObject.put("threadId", this.threadId);
                    String jSONObject2 = jSONObject.toString();
                    webSocket.send(jSONObject2);
                    JSONObject jSONObject3 = new JSONObject();
                    jSONObject3.put("method", 6);
                    this.successCallback.onSuccess(jSONObject3);
                    // The timeout is armed last; an exception before this point means no timeout
                    // is scheduled for this socket.
                    this.client.scheduleTimeout(webSocket, this.errorCallback);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onopen - "), this.errorCallback);
                    return;
                }
            case 1:
                super.onOpen(webSocket, httpResponse);
                JSONObject jSONObject4 = new JSONObject();
                try {
                    jSONObject4.put("action", "routeEC2");
                    jSONObject4.put("fileId", this.fileId);
                    jSONObject4.put("fileName", this.fileName);
                    jSONObject4.put("fileExt", this.fileName.contains(".") ? this.fileName.substring(this.fileName.lastIndexOf(".") + 1) : null);
                    jSONObject4.put("type", 8);
                    jSONObject4.put("threadId", this.threadId);
                    String jSONObject5 = jSONObject4.toString();
                    webSocket.send(jSONObject5);
                    this.client.scheduleTimeout(webSocket, this.errorCallback);
                    return;
                } catch (JSONException e2) {
                    Helpers.reportError(e2, new StringBuilder("request onopen - "), this.errorCallback);
                    return;
                }
            default:
                super.onOpen(webSocket, httpResponse);
                JSONObject jSONObject6 = new JSONObject();
                try {
                    // The image kind reports method 6 before building the request, so the caller
                    // is told of the open even if the request then fails.
                    JSONObject jSONObject7 = new JSONObject();
                    jSONObject7.put("method", 6);
                    this.successCallback.onSuccess(jSONObject7);
                    jSONObject6.put("action", "routeEC2");
                    jSONObject6.put("type", 7);
                    // The fields are reused by position: fileId holds the thread id, fileName the
                    // image parameters and threadId the message.
                    jSONObject6.put("threadId", this.fileId);
                    jSONObject6.put("imageParameters", this.fileName);
                    jSONObject6.put("message", this.threadId);
                    String jSONObject8 = jSONObject6.toString();
                    webSocket.send(jSONObject8);
                    this.client.scheduleTimeout(webSocket, this.errorCallback);
                    return;
                } catch (JSONException e3) {
                    Helpers.reportError(e3, new StringBuilder("request onopen - "), this.errorCallback);
                    return;
                }
        }
    }

    public MediaRequestListener(ChatClient chatClient, ChatResponseHandler chatResponseHandler, String threadId, String imageParameters, String message, ChatSocketCallback chatResponseHandler2) {
        super();
        this.variant = 2;
        this.client = chatClient;
        this.successCallback = chatResponseHandler;
        this.fileId = threadId;
        this.fileName = imageParameters;
        this.threadId = message;
        this.errorCallback = chatResponseHandler2;
    }
}
