/*
 * Drives one web socket request to the chat back end, either a sound-to-text file (request type 8)
 * or an image generation (request type 7); the constructor that runs fixes the variant. On open it
 * sends a routeEC2 request built from the stored fields and hands the socket to the client's
 * scheduleTimeout. Each incoming text reply cancels the client's timeoutTask, is reshaped into a
 * method 7 result for the success callback, and may close the socket depending on its status. A
 * socket failure closes with code 1002 and passes the HTTP response message, or null, to the error
 * callback.
 */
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
    /**
     * Supplies the timeoutTask that every reply cancels and the scheduleTimeout call made after
     * each send; this class reads that task but never assigns it.
     */
    public final ChatClient client;
    // The image request keeps its thread id, image parameters and message in these three fields.
    public final String fileId;
    /**
     * For variants 0 and 1 the extension sent with the request is cut from this value, so there it
     * must not be null.
     */
    public final String fileName;
    public final String threadId;
    /**
     * Receives the method 6 open notice in variants 0 and 2 and every successfully parsed reply as
     * method 7.
     */
    public final SuccessCallback successCallback;
    /**
     * Receives the failure's HTTP message and, through Helpers.reportError, any JSON error raised
     * while opening or handling a reply.
     */
    public final ErrorCallback errorCallback;

    /**
     * Variant 0 is a sound-to-text request that also reports the open as method 6 before waiting
     * for replies.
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
     * Variant 1 is the same sound-to-text request without the open notice. The ChatSocketCallback
     * argument becomes the error callback and the SoundToTextCallback the success callback.
     */
    public MediaRequestListener(ChatClient chatClient, String fileId, String fileName, String threadId, ChatSocketCallback errorHandler, SoundToTextCallback successHandler) {
        super();
        this.variant = 1;
        this.client = chatClient;
        this.fileId = fileId;
        this.fileName = fileName;
        this.threadId = threadId;
        this.errorCallback = errorHandler;
        this.successCallback = successHandler;
    }

    /**
     * Every variant only defers to the base listener, so a close event reaches neither callback.
     */
    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        switch (this.variant) {
            case 0:
                super.onClosed(webSocket, code, reason);
                return;
            case 1:
                super.onClosed(webSocket, code, reason);
                return;
            default:
                super.onClosed(webSocket, code, reason);
                return;
        }
    }

    /**
     * Failure handling is the same in all three variants.
     */
    @Override
    public final void onFailure(WebSocket webSocket, Throwable e, okhttp3.Response httpResponse) {
        switch (this.variant) {
            case 0:
                super.onFailure(webSocket, e, httpResponse);
                // The socket is closed with 1002, the WebSocket protocol-error code, before the
                // error callback runs.
                webSocket.close(1002, "onFailure");
                // The message stays null when the failure arrives without an HTTP response, so the
                // error callback must accept null.
                String errorMessage = null;
                if (httpResponse != null) {
                    errorMessage = httpResponse.message();
                }
                this.errorCallback.onError(errorMessage);
                return;
            case 1:
                super.onFailure(webSocket, e, httpResponse);
                webSocket.close(1002, "onFailure");
                String fileErrorMessage = null;
                if (httpResponse != null) {
                    fileErrorMessage = httpResponse.message();
                }
                this.errorCallback.onError(fileErrorMessage);
                return;
            default:
                super.onFailure(webSocket, e, httpResponse);
                webSocket.close(1002, "onFailure");
                String imageErrorMessage = null;
                if (httpResponse != null) {
                    imageErrorMessage = httpResponse.message();
                }
                this.errorCallback.onError(imageErrorMessage);
                return;
        }
    }

    /**
     * Every variant parses the reply as a JSON object. Malformed text or a missing required key
     * raises JSONException, which goes to Helpers.reportError with the prefix "request onmessage "
     * instead of reaching the success callback.
     */
    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        switch (this.variant) {
            case 0:
                super.onMessage(webSocket, text);
                try {
                    // The cancel comes before parsing, so even a malformed reply clears the
                    // pending timeout; cancel(false) lets a task already running finish rather
                    // than interrupting it.
                    Future timeoutTask = this.client.timeoutTask;
                    if (timeoutTask != null) {
                        timeoutTask.cancel(false);
                    }
                    JSONObject reply = new JSONObject(text);
                    // threadId and status are required. The other keys are copied only when
                    // present, so the result holds method, threadId and status plus whatever
                    // optional keys the server sent.
                    String threadId = reply.getString("threadId");
                    String status = reply.getString("status");
                    JSONObject result = new JSONObject();
                    result.put("method", 7);
                    result.put("threadId", threadId);
                    result.put("status", status);
                    if (reply.has("timestamp")) {
                        result.put("timestamp", reply.getString("timestamp"));
                    }
                    if (reply.has("message")) {
                        result.put("message", reply.getString("message"));
                    }
                    if (reply.has("assistantId")) {
                        result.put("assistantId", reply.getString("assistantId"));
                    }
                    if (reply.has("reason")) {
                        // reason arrives as a nested object and is flattened to its integer. For
                        // example, {"reason":{"reason":3}} puts reason 3 in the result.
                        result.put("reason", reply.getJSONObject("reason").getInt("reason"));
                    }
                    // stop, in-progress, summarize and error, matched without case, close the
                    // socket normally with 1000 before the result is delivered. Any other status
                    // leaves it open for later replies.
                    if ("stop".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("in-progress".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - in-progress");
                    } else if ("summarize".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - summarized");
                    } else if ("error".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - in-progress");
                    }
                    // The result is delivered even when its status has just closed the socket, so
                    // the callback still sees the final status.
                    this.successCallback.onSuccess(result);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onmessage "), this.errorCallback);
                    return;
                }
            case 1:
                super.onMessage(webSocket, text);
                // The timeout is cancelled here as well, just outside the try, before the reply is
                // parsed.
                Future timeoutTask = this.client.timeoutTask;
                if (timeoutTask != null) {
                    timeoutTask.cancel(false);
                }
                try {
                    JSONObject reply = new JSONObject(text);
                    String threadId = reply.getString("threadId");
                    String status = reply.getString("status");
                    JSONObject result = new JSONObject();
                    result.put("method", 7);
                    result.put("threadId", threadId);
                    result.put("status", status);
                    if (reply.has("timestamp")) {
                        result.put("timestamp", reply.getString("timestamp"));
                    }
                    if (reply.has("message")) {
                        result.put("message", reply.getString("message"));
                    }
                    if (reply.has("reason")) {
                        result.put("reason", reply.getJSONObject("reason").getInt("reason"));
                    }
                    if (reply.has("assistantId")) {
                        result.put("assistantId", reply.getString("assistantId"));
                    }
                    if ("stop".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("in-progress".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - in-progress");
                    } else if ("summarize".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - summarized");
                    } else if ("error".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - in-progress");
                    }
                    this.successCallback.onSuccess(result);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onmessage "), this.errorCallback);
                    return;
                }
            default:
                super.onMessage(webSocket, text);
                // The image variant cancels the timeout the same way but builds a different
                // result.
                Future imageTimeoutTask = this.client.timeoutTask;
                if (imageTimeoutTask != null) {
                    imageTimeoutTask.cancel(false);
                }
                try {
                    JSONObject reply = new JSONObject(text);
                    // Here message, threadId and status are all required. An image reply lacking
                    // message fails to parse and goes to the error callback.
                    String message = reply.getString("message");
                    String threadId = reply.getString("threadId");
                    String status = reply.getString("status");
                    JSONObject result = new JSONObject();
                    result.put("method", 7);
                    result.put("message", message);
                    result.put("threadId", threadId);
                    result.put("status", status);
                    // spin is copied only when present and true, so a false spin leaves the key
                    // out rather than sending false.
                    if (reply.has("spin") && reply.getBoolean("spin")) {
                        result.put("spin", true);
                    }
                    if (reply.has("imageId")) {
                        result.put("imageId", reply.getString("imageId"));
                    }
                    if (reply.has("reason")) {
                        result.put("reason", reply.getJSONObject("reason").getInt("reason"));
                    }
                    if (reply.has("timestamp")) {
                        result.put("timestamp", reply.getString("timestamp"));
                    }
                    // Only status error with message flagged, both compared without case, has its
                    // message replaced by the fixed notice below. Other error messages pass
                    // through as sent.
                    if ("error".equalsIgnoreCase(status) && "flagged".equalsIgnoreCase(message)) {
                        result.put("message", "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                    }
                    if (reply.has("reason")) {
                        result.put("reason", reply.getJSONObject("reason").getInt("reason"));
                    }
                    // In this variant summarize does not close the socket; stop, in-progress and
                    // error do.
                    if ("stop".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("in-progress".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - in-progress");
                    } else if ("error".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "error");
                    }
                    // Delivered after any close above, as in the file variants.
                    this.successCallback.onSuccess(result);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onmessage "), this.errorCallback);
                    return;
                }
        }
    }

    /**
     * Each variant builds its request once the handshake succeeds. A JSONException while building
     * goes to Helpers.reportError with the prefix "request onopen - ", and no timeout is
     * scheduled.
     */
    @Override
    public final void onOpen(WebSocket webSocket, okhttp3.Response httpResponse) {
        switch (this.variant) {
            case 0:
                super.onOpen(webSocket, httpResponse);
                JSONObject request = new JSONObject();
                try {
                    request.put("action", "routeEC2");
                    request.put("fileId", this.fileId);
                    request.put("fileName", this.fileName);
                    // The extension is the text after the last dot: clip.v1.mp3 gives mp3, and
                    // note. gives an empty string. A name with no dot yields null, and org.json's
                    // put with a null value removes the key, so fileExt is left out.
                    request.put("fileExt", this.fileName.contains(".") ? this.fileName.substring(this.fileName.lastIndexOf(".") + 1) : null);
                    request.put("type", 8);
                    request.put("threadId", this.threadId);
                    webSocket.send(request.toString());
                    JSONObject result = new JSONObject();
                    result.put("method", 6);
                    // In this variant the method 6 notice follows the send, and scheduleTimeout
                    // runs last.
                    this.successCallback.onSuccess(result);
                    this.client.scheduleTimeout(webSocket, this.errorCallback);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onopen - "), this.errorCallback);
                    return;
                }
            case 1:
                super.onOpen(webSocket, httpResponse);
                JSONObject fileRequest = new JSONObject();
                try {
                    fileRequest.put("action", "routeEC2");
                    fileRequest.put("fileId", this.fileId);
                    fileRequest.put("fileName", this.fileName);
                    fileRequest.put("fileExt", this.fileName.contains(".") ? this.fileName.substring(this.fileName.lastIndexOf(".") + 1) : null);
                    fileRequest.put("type", 8);
                    fileRequest.put("threadId", this.threadId);
                    // Variant 1 sends the same type 8 request but reports nothing on open.
                    webSocket.send(fileRequest.toString());
                    this.client.scheduleTimeout(webSocket, this.errorCallback);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onopen - "), this.errorCallback);
                    return;
                }
            default:
                super.onOpen(webSocket, httpResponse);
                JSONObject imageRequest = new JSONObject();
                try {
                    // The image variant reports method 6 before it builds and sends its request,
                    // so the notice goes out even if building then fails.
                    JSONObject result = new JSONObject();
                    result.put("method", 6);
                    this.successCallback.onSuccess(result);
                    imageRequest.put("action", "routeEC2");
                    imageRequest.put("type", 7);
                    imageRequest.put("threadId", this.fileId);
                    imageRequest.put("imageParameters", this.fileName);
                    imageRequest.put("message", this.threadId);
                    webSocket.send(imageRequest.toString());
                    this.client.scheduleTimeout(webSocket, this.errorCallback);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onopen - "), this.errorCallback);
                    return;
                }
        }
    }

    /**
     * Variant 2 is image generation. Mind the argument order: the success handler comes second and
     * the error handler last.
     */
    public MediaRequestListener(ChatClient chatClient, ChatResponseHandler successHandler, String threadId, String imageParameters, String message, ChatSocketCallback errorHandler) {
        super();
        this.variant = 2;
        this.client = chatClient;
        this.successCallback = successHandler;
        this.fileId = threadId;
        this.fileName = imageParameters;
        this.threadId = message;
        this.errorCallback = errorHandler;
    }
}
