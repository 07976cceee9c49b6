/*
 * Sends one chat request when the socket opens and turns each server reply into a result object
 * for the success callback. onOpen first hands the callback a method-6 object, then sends the
 * request and has the client schedule a timeout. onMessage cancels the client's timeoutTask,
 * copies the reply into a method-7 result, closes the socket for known statuses and passes the
 * result on. Failures close the socket with code 1002 and report the HTTP response message, or
 * null.
 */
package app.chat.socket;

import app.listeners.ChatResponseHandler;
import app.listeners.ChatSocketCallback;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.WebSocketListener;
import util.Helpers;
import okhttp3.WebSocket;
import okhttp3.Response;

public final class ChatSocketListener extends WebSocketListener {
    /**
     * Timing for this socket is shared through this client: onOpen has it schedule a timeout, and
     * onMessage cancels its timeoutTask.
     */
    public final ChatClient client;
    public final SuccessCallback successCallback;
    public final String message;
    public final String toolJson;
    public final boolean realTimeInfo;
    public final int modelIndex;
    public final String threadId;
    public final ErrorCallback errorHandler;

    public ChatSocketListener(ChatClient client, ChatResponseHandler successCallback, String message, String toolJson, boolean realTimeInfo, int modelIndex, String threadId, ChatSocketCallback errorHandler) {
        super();
        this.client = client;
        this.successCallback = successCallback;
        this.message = message;
        this.toolJson = toolJson;
        this.realTimeInfo = realTimeInfo;
        this.modelIndex = modelIndex;
        this.threadId = threadId;
        this.errorHandler = errorHandler;
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        // The socket is closed with the protocol-error code 1002 before the error is reported.
        // OkHttp passes a null response when a failure has no HTTP response, such as a dropped
        // connection, and the callback then gets null.
        webSocket.close(1002, "onFailure");
        errorHandler.onError(response == null ? null : response.message());
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        // The timeout is cancelled before parsing, so even a reply that later fails to parse stops
        // it; cancel(false) does not interrupt a timeout that is already running.
        Future future = this.client.timeoutTask;
        if (future != null) {
            future.cancel(false);
        }
        try {
            // message, threadId and status are required. If any one is missing, getString throws,
            // onError gets the text prefixed with request onmessage, no result is sent and this
            // method does not close the socket.
            JSONObject reply = new JSONObject(text);
            String replyMessage = reply.getString("message");
            String replyThreadId = reply.getString("threadId");
            String status = reply.getString("status");
            JSONObject result = new JSONObject();
            result.put("method", 7);
            result.put("message", replyMessage);
            result.put("threadId", replyThreadId);
            result.put("status", status);
            if (reply.has("reason")) {
                // The reason arrives nested and is flattened, so a reply with reason {"reason": 3}
                // yields a result whose reason is 3.
                result.put("reason", reply.getJSONObject("reason").getInt("reason"));
            }
            if (reply.has("timestamp")) {
                result.put("timestamp", reply.getString("timestamp"));
            }
            if (reply.has("assistantId")) {
                result.put("assistantId", reply.getString("assistantId"));
            }
            // Both checks ignore case, so status ERROR with message Flagged also has its message
            // replaced by the fixed notice.
            if ("error".equalsIgnoreCase(status) && "flagged".equalsIgnoreCase(replyMessage)) {
                result.put("message",
                        "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
            }
            // Stop, in-progress, summarize and error each close with the normal code 1000; any
            // other status leaves the socket open for more replies.
            if ("stop".equalsIgnoreCase(status)) {
                webSocket.close(1000, "status - stop");
            } else if ("in-progress".equalsIgnoreCase(status)) {
                webSocket.close(1000, "status - in-progress");
            } else if ("summarize".equalsIgnoreCase(status)) {
                webSocket.close(1000, "status - summarized");
            } else if ("error".equalsIgnoreCase(status)) {
                webSocket.close(1000, "status - error");
            }
            // The result is delivered after the close call, so error replies reach the success
            // callback too.
            this.successCallback.onSuccess(result);
        } catch (JSONException e) {
            errorHandler.onError("request onmessage " + e.getMessage());
        }
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        ErrorCallback errorHandler = this.errorHandler;
        super.onOpen(webSocket, response);
        JSONObject request = new JSONObject();
        try {
            JSONObject sendingNotice = new JSONObject();
            sendingNotice.put("method", 6);
            // The method-6 notice goes out before the request is built, so the callback sees it
            // even if building the request then throws.
            this.successCallback.onSuccess(sendingNotice);
            request.put("action", "routeEC2");
            request.put("message", this.message);
            request.put("type", 10);
            request.put("toolJSONString", this.toolJson);
            request.put("realTimeInfo", this.realTimeInfo);
            // Only index 0 or 1 adds a model name; any other index sends the request with no
            // model key.
            int modelIndex = this.modelIndex;
            if (modelIndex == 0) {
                request.put("model", "gpt-4o-mini");
            } else if (modelIndex == 1) {
                request.put("model", "gpt-4o");
            }
            request.put("threadId", this.threadId);
            webSocket.send(request.toString());
            // The timeout is scheduled only after send, so it counts from when the request was
            // queued.
            this.client.scheduleTimeout(webSocket, errorHandler);
        } catch (JSONException e) {
            // A JSONException skips both the send and the timeout schedule and leaves the socket
            // open.
            Helpers.reportError(e, new StringBuilder("request onopen - "), errorHandler);
        }
    }
}
