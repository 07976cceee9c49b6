/*
 * Drives one WebSocket exchange for a chat request in one of three modes, with kind fixed by the
 * constructor used. On open it builds a JSON request from the stored strings, sends it and asks
 * the owning client to schedule a timeout. Each incoming message cancels that client's timeoutTask
 * and turns the reply into a result object with method 7. It closes the socket for recognised
 * statuses and hands the result to the success callback. Parse or build errors go to the error
 * callback instead, and a transport failure closes the socket with code 1002.
 */
package app.chat.socket;

import app.listeners.ChatResponseHandler;
import app.listeners.ChatSocketCallback;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import util.Helpers;
import okhttp3.WebSocket;
import okhttp3.Response;

public final class ChatStreamListener extends okhttp3.WebSocketListener {
    /**
     * Typed as ChatSession, but kinds 0 and 1 cast it to ChatClient and kind 2 to SpeechClient;
     * each constructor pairs its client type with its kind, so these casts hold for listeners
     * built through them.
     */
    public final ChatSession session;
    public final SuccessCallback successCallback;
    public final ErrorCallback errorCallback;
    public final String threadId;
    public final String fileName;
    public final String message;
    public final String content;
    /**
     * primaryId, fileName, content, message and threadId are slots whose meaning depends on kind;
     * for kind 2 they fill the request's threadId, assistantId, message, model and voice fields,
     * in that order.
     */
    public final String primaryId;

    /**
     * Kind 0 constructor; primaryId may be null, which makes onOpen send a file name and id
     * instead of a file URL.
     */
    public ChatStreamListener(ChatClient session, String primaryId, String fileName, String content, String message, String threadId, ChatSocketCallback errorCallback, ChatResponseHandler successCallback) {
        super();
        this.kind = 0;
        this.session = session;
        this.primaryId = primaryId;
        this.fileName = fileName;
        this.content = content;
        this.message = message;
        this.threadId = threadId;
        this.errorCallback = errorCallback;
        this.successCallback = successCallback;
    }

    /**
     * Kind 1 constructor; fileName must be non-null, since onOpen derives the extension from the
     * text after its last dot.
     */
    public ChatStreamListener(ChatClient session, String primaryId, String fileName, String content, String message, String threadId, SuccessCallback successCallback, ErrorCallback errorCallback) {
        super();
        this.kind = 1;
        this.session = session;
        this.primaryId = primaryId;
        this.fileName = fileName;
        this.content = content;
        this.message = message;
        this.threadId = threadId;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    // 0 sends a file by URL or id, 1 an uploaded document, 2 an assistant message with a voice.
    public final int kind;

    /**
     * Kind 2 constructor; threadId carries the voice name, and a null value makes onOpen report an
     * error instead of sending anything.
     */
    public ChatStreamListener(SpeechClient session, SuccessCallback successCallback, String primaryId, String fileName, String content, String message, String threadId, ErrorCallback errorCallback) {
        super();
        this.kind = 2;
        this.session = session;
        this.successCallback = successCallback;
        this.primaryId = primaryId;
        this.fileName = fileName;
        this.content = content;
        this.message = message;
        this.threadId = threadId;
        this.errorCallback = errorCallback;
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response httpResponse) {
        switch (this.kind) {
            case 2:
                super.onOpen(webSocket, httpResponse);
                JSONObject speechRequest = new JSONObject();
                try {
                    JSONObject sendingNotice = new JSONObject();
                    sendingNotice.put("method", 6);
                    // Kind 2 sends this method 6 notice before the request goes out, kind 1 sends
                    // it only after a successful send, and kind 0 sends none.
                    this.successCallback.onSuccess(sendingNotice);
                    speechRequest.put("action", "routeEC2");
                    speechRequest.put("threadId", this.primaryId);
                    speechRequest.put("assistantId", this.fileName);
                    speechRequest.put("message", this.content);
                    speechRequest.put("model", this.message);
                    // A null voice throws here, and the broad catch below turns that into an error
                    // callback, so no request is sent and no timeout is scheduled.
                    speechRequest.put("voice", this.threadId.toLowerCase());
                    speechRequest.put("type", 12);
                    webSocket.send(speechRequest.toString());
                    // The timeout is scheduled only after send, so onMessage can cancel it through
                    // the speech client's timeoutTask when the reply arrives.
                    SpeechClient.scheduleTimeout((SpeechClient) this.session, webSocket, this.errorCallback);
                    return;
                } catch (Exception e) {
                    this.errorCallback.onError("request onopen - " + e.getMessage());
                    return;
                }
            case 1:
                super.onOpen(webSocket, httpResponse);
                JSONObject documentRequest = new JSONObject();
                try {
                    documentRequest.put("action", "routeEC2");
                    documentRequest.put("fileUuid", this.primaryId);
                    documentRequest.put("fileName", this.fileName);
                    // For example "report.final.pdf" has its last dot at index 12, giving "pdf"; a
                    // name without a dot puts null, and a null fileName throws a
                    // NullPointerException that the JSONException catch does not take.
                    documentRequest.put("fileExt", this.fileName.contains(".") ? this.fileName.substring(this.fileName.lastIndexOf(".") + 1) : null);
                    documentRequest.put("documentContext", this.content);
                    documentRequest.put("message", this.message);
                    documentRequest.put("type", 11);
                    documentRequest.put("model", "gpt-4o");
                    documentRequest.put("threadId", this.threadId);
                    webSocket.send(documentRequest.toString());
                    JSONObject sendingNotice = new JSONObject();
                    sendingNotice.put("method", 6);
                    this.successCallback.onSuccess(sendingNotice);
                    ((ChatClient) this.session).scheduleTimeout(webSocket, this.errorCallback);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onopen - "), this.errorCallback);
                    return;
                }
            default:
                super.onOpen(webSocket, httpResponse);
                JSONObject fileRequest = new JSONObject();
                try {
                    fileRequest.put("action", "routeEC2");
                    // With a URL in primaryId, that URL also serves as fileName and neither
                    // extension nor id is sent; otherwise the name, its extension from
                    // ChatClient.extractExtension and the id held in content are sent.
                    if (this.primaryId != null) {
                        fileRequest.put("fileUrl", this.primaryId);
                        fileRequest.put("fileName", this.primaryId);
                    } else {
                        fileRequest.put("fileName", this.fileName);
                        fileRequest.put("fileExt", ChatClient.extractExtension(this.fileName));
                        fileRequest.put("fileId", this.content);
                    }
                    fileRequest.put("message", this.message);
                    fileRequest.put("type", 9);
                    fileRequest.put("threadId", this.threadId);
                    webSocket.send(fileRequest.toString());
                    ((ChatClient) this.session).scheduleTimeout(webSocket, this.errorCallback);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onopen - "), this.errorCallback);
                    return;
                }
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        ChatSession chatSession = this.session;
        SuccessCallback successCallback = this.successCallback;
        ErrorCallback errorCallback = this.errorCallback;
        switch (this.kind) {
            case 0:
                super.onMessage(webSocket, text);
                // Every message, even one that then fails to parse, first cancels the pending
                // timeout; cancel(false) keeps it from starting but does not interrupt it if it is
                // already running.
                Future fileTimeout = ((ChatClient) chatSession).timeoutTask;
                if (fileTimeout != null) {
                    fileTimeout.cancel(false);
                }
                try {
                    JSONObject reply = new JSONObject(text);
                    // threadId, status and message are required; a reply missing any of them
                    // throws JSONException, so only the error callback is called and no result is
                    // delivered.
                    String replyThreadId = reply.getString("threadId");
                    String status = reply.getString("status");
                    String replyMessage = reply.getString("message");
                    JSONObject result = new JSONObject();
                    result.put("method", 7);
                    result.put("threadId", replyThreadId);
                    result.put("status", status);
                    if (reply.has("timestamp")) {
                        result.put("timestamp", reply.getString("timestamp"));
                    }
                    if (reply.has("message")) {
                        result.put("message", replyMessage);
                    }
                    if (reply.has("reason")) {
                        // reason arrives as a nested object and only its integer reason field is
                        // copied, so {"reason":{"reason":3}} yields reason 3.
                        result.put("reason", reply.getJSONObject("reason").getInt("reason"));
                    }
                    // A flagged error replaces the server's text with a fixed explanation before
                    // the result is delivered.
                    if (status.equalsIgnoreCase("error") && replyMessage.equalsIgnoreCase("flagged")) {
                        result.put("message", "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                    }
                    // stop, in-progress, summarize and error, compared without case, each close
                    // the socket with the normal code 1000; any other status leaves it open for
                    // further messages.
                    if (!status.equalsIgnoreCase("stop")) {
                        if (!status.equalsIgnoreCase("in-progress")) {
                            if (!status.equalsIgnoreCase("summarize")) {
                                if (status.equalsIgnoreCase("error")) {
                                    webSocket.close(1000, "status - in-progress");
                                }
                            } else {
                                webSocket.close(1000, "status - summarized");
                            }
                        } else {
                            webSocket.close(1000, "status - in-progress");
                        }
                    } else {
                        webSocket.close(1000, "status - stop");
                    }
                    // Delivered for every parsed reply, whether or not the socket was just closed.
                    successCallback.onSuccess(result);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onmessage "), errorCallback);
                    return;
                }
            case 1:
                super.onMessage(webSocket, text);
                Future documentTimeout = ((ChatClient) chatSession).timeoutTask;
                if (documentTimeout != null) {
                    documentTimeout.cancel(false);
                }
                try {
                    JSONObject reply = new JSONObject(text);
                    String replyThreadId = reply.getString("threadId");
                    String status = reply.getString("status");
                    String replyMessage = reply.getString("message");
                    JSONObject result = new JSONObject();
                    result.put("method", 7);
                    result.put("threadId", replyThreadId);
                    result.put("status", status);
                    if (reply.has("timestamp")) {
                        result.put("timestamp", reply.getString("timestamp"));
                    }
                    if (reply.has("message")) {
                        result.put("message", reply.getString("message"));
                        // Here the flagged check runs only inside the message branch, and an error
                        // status does not close the socket in this kind.
                        if ("error".equalsIgnoreCase(status) && "flagged".equalsIgnoreCase(replyMessage)) {
                            result.put("message", "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    if (reply.has("reason")) {
                        result.put("reason", reply.getJSONObject("reason").getInt("reason"));
                    }
                    // assistantId is copied only when present; when absent the key is left out of
                    // the result.
                    if (reply.has("assistantId")) {
                        result.put("assistantId", reply.getString("assistantId"));
                    }
                    if ("stop".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("in-progress".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - in-progress");
                    } else if ("summarize".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - summarized");
                    }
                    successCallback.onSuccess(result);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onmessage "), errorCallback);
                    return;
                }
            default:
                super.onMessage(webSocket, text);
                // The speech client keeps its own timeoutTask, cancelled the same way as the chat
                // client's.
                Future speechTimeout = ((SpeechClient) chatSession).timeoutTask;
                if (speechTimeout != null) {
                    speechTimeout.cancel(false);
                }
                try {
                    JSONObject reply = new JSONObject(text);
                    String status = reply.getString("status");
                    JSONObject result = new JSONObject();
                    // url, tts_id, reason, timestamp and assistantId are optional and copied when
                    // present, while status, threadId and message are required.
                    if (reply.has("url")) {
                        result.put("url", reply.getString("url"));
                    }
                    result.put("method", 7);
                    String replyThreadId = reply.getString("threadId");
                    result.put("threadId", replyThreadId);
                    result.put("status", status);
                    String replyMessage = reply.getString("message");
                    result.put("message", replyMessage);
                    if (reply.has("tts_id")) {
                        result.put("tts_id", reply.getString("tts_id"));
                    }
                    if (reply.has("reason")) {
                        result.put("reason", reply.getJSONObject("reason").getInt("reason"));
                    }
                    if (reply.has("timestamp")) {
                        result.put("timestamp", reply.getString("timestamp"));
                    }
                    if (reply.has("assistantId")) {
                        result.put("assistantId", reply.getString("assistantId"));
                    }
                    if ("error".equalsIgnoreCase(status) && "flagged".equalsIgnoreCase(replyMessage)) {
                        result.put("message", "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                    }
                    if ("stop".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("in-progress".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - in-progress");
                    } else if ("summarize".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - summarized");
                    }
                    successCallback.onSuccess(result);
                    return;
                } catch (Exception e) {
                    // Any failure in this kind, whether parsing or otherwise, reports the fixed
                    // text "error" without the exception's message.
                    errorCallback.onError("error");
                    return;
                }
        }
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        // Each kind only defers to the base listener, so no callback runs on a normal close and
        // callers learn of the end only from the last delivered result.
        switch (this.kind) {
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

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response httpResponse) {
        // Every kind closes the socket with code 1002 and passes the response's message, or null
        // when there is no HTTP response.
        switch (this.kind) {
            case 0:
                super.onFailure(webSocket, t, httpResponse);
                webSocket.close(1002, "onFailure");
                ErrorCallback errorCallback = this.errorCallback;
                errorCallback.onError(httpResponse != null ? httpResponse.message() : null);
                return;
            case 1:
                super.onFailure(webSocket, t, httpResponse);
                webSocket.close(1002, "onFailure");
                this.errorCallback.onError(httpResponse != null ? httpResponse.message() : null);
                return;
            default:
                super.onFailure(webSocket, t, httpResponse);
                webSocket.close(1002, "onFailure");
                this.errorCallback.onError(httpResponse != null ? httpResponse.message() : null);
                return;
        }
    }
}
