/*
 * Carries one document question over a web socket. On open it sends a type 11 routeEC2 request
 * with the file id, extension, name, context, message, optional model and thread id, then hands
 * the socket to the client's scheduleTimeout. Every incoming reply cancels the client's
 * timeoutTask and is copied into a method 7 result for the success callback; the socket is closed
 * first when the status is stop, in-progress or summarize. A socket failure closes with code 1002
 * and reports the HTTP message or null. JSON errors in a reply reach the error callback as text,
 * while those during open go through Helpers.reportError.
 */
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

    /**
     * The ChatResponseHandler argument becomes the error callback and the ChatSocketCallback the
     * success callback. modelIndex picks the model name sent on open.
     */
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
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response httpResponse) {
        super.onFailure(webSocket, t, httpResponse);
        webSocket.close(1002, "onFailure");
        // null is reported when the failure comes without an HTTP response, so the error callback
        // must accept null.
        this.errorCallback.onError(httpResponse == null ? null : httpResponse.message());
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        // The cancel runs before parsing, so even a malformed reply clears the pending timeout;
        // cancel(false) lets a task already running finish rather than interrupting it.
        Future future = this.client.timeoutTask;
        if (future != null) {
            future.cancel(false);
        }
        try {
            JSONObject reply = new JSONObject(text);
            // threadId and status are required. A reply missing either raises JSONException and is
            // reported instead of forwarded.
            String replyThreadId = reply.getString("threadId");
            String status = reply.getString("status");
            // A plain status reply may carry no message; it is then forwarded without one.
            String replyMessage = reply.optString("message");
            JSONObject result = new JSONObject();
            result.put("method", 7);
            result.put("threadId", replyThreadId);
            result.put("status", status);
            if (reply.has("timestamp")) {
                result.put("timestamp", reply.getString("timestamp"));
            }
            // has, not the optString value, decides whether message is copied, so a reply without
            // it gets no message key rather than an empty one.
            if (reply.has("message")) {
                result.put("message", replyMessage);
                // Only the pair error and flagged, matched without case, swaps in the fixed
                // notice.
                if ("error".equalsIgnoreCase(status) && "flagged".equalsIgnoreCase(replyMessage)) {
                    result.put("message", "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                }
            }
            if (reply.has("reason")) {
                result.put("reason", reply.getJSONObject("reason").getInt("reason"));
            }
            if (reply.has("assistantId")) {
                result.put("assistantId", reply.getString("assistantId"));
            }
            // Only these three statuses close the socket, with normal code 1000, before the result
            // is delivered; any other status leaves it open for further replies.
            if (status.equalsIgnoreCase("stop")) {
                webSocket.close(1000, "status - stop");
            } else if (status.equalsIgnoreCase("in-progress")) {
                webSocket.close(1000, "status - in-progress");
            } else if (status.equalsIgnoreCase("summarize")) {
                webSocket.close(1000, "status - summarized");
            }
            this.successCallback.onSuccess(result);
        } catch (JSONException e) {
            // Reply parse errors skip Helpers.reportError and go straight to the callback as
            // "request onmessage " followed by the exception message.
            this.errorCallback.onError("request onmessage " + e.getMessage());
        }
    }

    @Override
    public final void onOpen(WebSocket webSocket, okhttp3.Response httpResponse) {
        String fileName = this.fileName;
        ErrorCallback errorCallback = this.errorCallback;
        super.onOpen(webSocket, httpResponse);
        JSONObject request = new JSONObject();
        try {
            request.put("action", "routeEC2");
            request.put("fileUuid", this.fileId);
            // fileExt takes the text after the last dot; for example, report.final.pdf gives pdf.
            // With no dot, the null value drops the key from the request. fileName must not be
            // null here.
            request.put("fileExt", fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1) : null);
            request.put("fileName", fileName);
            request.put("documentContext", this.documentContext);
            request.put("message", this.message);
            request.put("type", 11);
            int modelIndex = this.modelIndex;
            // Index 0 and 1 each choose a model; any other index sends no model key.
            if (modelIndex == 0) {
                request.put("model", "gpt-4o-mini");
            } else if (modelIndex == 1) {
                request.put("model", "gpt-4o");
            }
            request.put("threadId", this.threadId);
            webSocket.send(request.toString());
            // The timeout is handed over only after the send succeeds. If building the request
            // fails, nothing is sent and no timeout is scheduled.
            this.client.scheduleTimeout(webSocket, errorCallback);
        } catch (JSONException e) {
            Helpers.reportError(e, new StringBuilder("request onopen - "), errorCallback);
        }
    }
}
