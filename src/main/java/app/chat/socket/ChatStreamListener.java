package app.chat.socket;

import app.listeners.ChatResponseHandler;
import app.listeners.ChatSocketCallback;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import util.Helpers;
import okhttp3.WebSocket;
import okhttp3.Response;

/**
 * Socket listener that serves three request shapes, chosen by kind and fixed by which constructor
 * built it. Every handler switches on kind, so a new shape needs a case in each.
 */
public final class ChatStreamListener extends okhttp3.WebSocketListener {
    public final ChatSession session;
    public final SuccessCallback successCallback;
    public final ErrorCallback errorCallback;
    public final String threadId;
    public final String fileName;
    public final String message;
    public final String content;
    public final String primaryId;

    /**
     * Builds kind 0. Here primaryId is a file URL, or null when fileName and content (the file id)
     * describe an already uploaded file.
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
     * Builds kind 1, an uploaded document. primaryId is the file's uuid and content is sent as the
     * document context.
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
     * Builds kind 2. The fields are reused under other meanings: primaryId is the thread id,
     * fileName the assistant id, content the message, message the model and threadId the voice.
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
        // Kind 0 falls to the default branch, since only 1 and 2 have their own cases.
        switch (this.kind) {
            case 2:
                super.onOpen(webSocket, httpResponse);
                JSONObject jSONObject = new JSONObject();
                try {
                    JSONObject jSONObject2 = new JSONObject();
                    // Method 6 tells the caller the request is about to be sent. In this branch it
                    // goes out before the payload is even built.
                    jSONObject2.put("method", 6);
                    this.successCallback.onSuccess(jSONObject2);
                    jSONObject.put("action", "routeEC2");
                    jSONObject.put("threadId", this.primaryId);
                    jSONObject.put("assistantId", this.fileName);
                    jSONObject.put("message", this.content);
                    jSONObject.put("model", this.message);
                    // Throws on a null voice. The exception is caught below and reported as a
                    // "request onopen" error, so nothing is sent.
                    String lowerCase = this.threadId.toLowerCase();
                    jSONObject.put("voice", lowerCase);
                    jSONObject.put("type", 12);
                    String jSONObject3 = jSONObject.toString();
                    webSocket.send(jSONObject3);
                    // The timeout is armed only after a successful send. The message handler
                    // cancels it when any reply arrives.
                    SpeechClient.scheduleTimeout((SpeechClient) this.session, webSocket, this.errorCallback);
                    return;
                } catch (Exception e) {
                    this.errorCallback.onError("request onopen - " + e.getMessage());
                    return;
                }
            case 1:
                super.onOpen(webSocket, httpResponse);
                JSONObject jSONObject6 = new JSONObject();
                try {
                    jSONObject6.put("action", "routeEC2");
                    jSONObject6.put("fileUuid", this.primaryId);
                    jSONObject6.put("fileName", this.fileName);
                    // Takes the text after the last dot, for example "notes.v2.pdf" gives "pdf". A
                    // name with no dot sends null, and org.json's put drops the key.
                    jSONObject6.put("fileExt", this.fileName.contains(".") ? this.fileName.substring(this.fileName.lastIndexOf(".") + 1) : null);
                    jSONObject6.put("documentContext", this.content);
                    jSONObject6.put("message", this.message);
                    jSONObject6.put("type", 11);
                    jSONObject6.put("model", "gpt-4o");
                    jSONObject6.put("threadId", this.threadId);
                    String jSONObject7 = jSONObject6.toString();
                    webSocket.send(jSONObject7);
                    // Unlike kind 2, method 6 is reported here only after the payload has been
                    // handed to the socket.
                    JSONObject jSONObject8 = new JSONObject();
                    jSONObject8.put("method", 6);
                    this.successCallback.onSuccess(jSONObject8);
                    ((ChatClient) this.session).scheduleTimeout(webSocket, this.errorCallback);
                    return;
                } catch (JSONException e1) {
                    Helpers.reportError(e1, new StringBuilder("request onopen - "), this.errorCallback);
                    return;
                }
            default:
                super.onOpen(webSocket, httpResponse);
                JSONObject jSONObject4 = new JSONObject();
                try {
                    jSONObject4.put("action", "routeEC2");
                    // A URL takes priority: when it is set, it is sent as both fileUrl and
                    // fileName, and the fileName and content fields are ignored.
                    if (this.primaryId != null) {
                        jSONObject4.put("fileUrl", this.primaryId);
                        jSONObject4.put("fileName", this.primaryId);
                    } else {
                        jSONObject4.put("fileName", this.fileName);
                        jSONObject4.put("fileExt", ChatClient.extractExtension(this.fileName));
                        jSONObject4.put("fileId", this.content);
                    }
                    jSONObject4.put("message", this.message);
                    jSONObject4.put("type", 9);
                    jSONObject4.put("threadId", this.threadId);
                    String jSONObject5 = jSONObject4.toString();
                    webSocket.send(jSONObject5);
                    ((ChatClient) this.session).scheduleTimeout(webSocket, this.errorCallback);
                    return;
                } catch (JSONException e2) {
                    Helpers.reportError(e2, new StringBuilder("request onopen - "), this.errorCallback);
                    return;
                }
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, String str) {
        // Each branch first cancels the pending timeout without interrupting it, because a reply
        // has arrived. It then turns the server JSON into a method-7 object for successCallback.
        ChatSession chatSession = this.session;
        SuccessCallback successCallback2 = this.successCallback;
        ErrorCallback errorCallback2 = this.errorCallback;
        switch (this.kind) {
            case 0:
                super.onMessage(webSocket, str);
                Future future = ((ChatClient) chatSession).timeoutTask;
                if (future != null) {
                    future.cancel(false);
                }
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    // getString throws when threadId, status or message is missing. The whole
                    // reply is then reported through errorCallback and the socket is not closed.
                    String string = jSONObject.getString("threadId");
                    String string2 = jSONObject.getString("status");
                    String string3 = jSONObject.getString("message");
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("method", 7);
                    jSONObject2.put("threadId", string);
                    jSONObject2.put("status", string2);
                    if (jSONObject.has("timestamp")) {
                        jSONObject2.put("timestamp", jSONObject.getString("timestamp"));
                    }
                    // This is always true at this point, because getString("message") above would
                    // already have thrown if the key were absent.
                    if (jSONObject.has("message")) {
                        jSONObject2.put("message", string3);
                    }
                    if (jSONObject.has("reason")) {
                        jSONObject2.put("reason", jSONObject.getJSONObject("reason").getInt("reason"));
                    }
                    // A flagged error swaps the server text for a fixed notice shown to the user.
                    if (string2.equalsIgnoreCase("error") && string3.equalsIgnoreCase("flagged")) {
                        jSONObject2.put("message", "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                    }
                    // Each of stop, in-progress, summarize and error closes the socket with code
                    // 1000 before the callback runs. An error closes with the "in-progress" reason
                    // text. Any other status leaves the socket open so that more frames can
                    // arrive.
                    if (!string2.equalsIgnoreCase("stop")) {
                        if (!string2.equalsIgnoreCase("in-progress")) {
                            if (!string2.equalsIgnoreCase("summarize")) {
                                if (string2.equalsIgnoreCase("error")) {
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
                    successCallback2.onSuccess(jSONObject2);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("request onmessage "), errorCallback2);
                    return;
                }
            case 1:
                super.onMessage(webSocket, str);
                Future future2 = ((ChatClient) chatSession).timeoutTask;
                if (future2 != null) {
                    future2.cancel(false);
                }
                try {
                    JSONObject jSONObject3 = new JSONObject(str);
                    String string4 = jSONObject3.getString("threadId");
                    String string5 = jSONObject3.getString("status");
                    String string6 = jSONObject3.getString("message");
                    JSONObject jSONObject4 = new JSONObject();
                    jSONObject4.put("method", 7);
                    jSONObject4.put("threadId", string4);
                    jSONObject4.put("status", string5);
                    if (jSONObject3.has("timestamp")) {
                        jSONObject4.put("timestamp", jSONObject3.getString("timestamp"));
                    }
                    if (jSONObject3.has("message")) {
                        jSONObject4.put("message", jSONObject3.getString("message"));
                        if ("error".equalsIgnoreCase(string5) && "flagged".equalsIgnoreCase(string6)) {
                            jSONObject4.put("message", "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    if (jSONObject3.has("reason")) {
                        jSONObject4.put("reason", jSONObject3.getJSONObject("reason").getInt("reason"));
                    }
                    if (jSONObject3.has("assistantId")) {
                        jSONObject4.put("assistantId", jSONObject3.getString("assistantId"));
                    }
                    // Unlike kind 0, an "error" status does not close the socket here.
                    if ("stop".equalsIgnoreCase(string5)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("in-progress".equalsIgnoreCase(string5)) {
                        webSocket.close(1000, "status - in-progress");
                    } else if ("summarize".equalsIgnoreCase(string5)) {
                        webSocket.close(1000, "status - summarized");
                    }
                    successCallback2.onSuccess(jSONObject4);
                    return;
                } catch (JSONException e2) {
                    Helpers.reportError(e2, new StringBuilder("request onmessage "), errorCallback2);
                    return;
                }
            default:
                super.onMessage(webSocket, str);
                Future future3 = ((SpeechClient) chatSession).timeoutTask;
                if (future3 != null) {
                    future3.cancel(false);
                }
                // Kind 2 reads url, tts_id and assistantId only when they are present, so an older
                // reply shape still parses.
                try {
                    JSONObject jSONObject5 = new JSONObject(str);
                    String string7 = jSONObject5.getString("status");
                    JSONObject jSONObject6 = new JSONObject();
                    if (jSONObject5.has("url")) {
                        jSONObject6.put("url", jSONObject5.getString("url"));
                    }
                    jSONObject6.put("method", 7);
                    String string8 = jSONObject5.getString("threadId");
                    jSONObject6.put("threadId", string8);
                    jSONObject6.put("status", string7);
                    String string9 = jSONObject5.getString("message");
                    jSONObject6.put("message", string9);
                    if (jSONObject5.has("tts_id")) {
                        jSONObject6.put("tts_id", jSONObject5.getString("tts_id"));
                    }
                    if (jSONObject5.has("reason")) {
                        jSONObject6.put("reason", jSONObject5.getJSONObject("reason").getInt("reason"));
                    }
                    if (jSONObject5.has("timestamp")) {
                        jSONObject6.put("timestamp", jSONObject5.getString("timestamp"));
                    }
                    if (jSONObject5.has("assistantId")) {
                        jSONObject6.put("assistantId", jSONObject5.getString("assistantId"));
                    }
                    if ("error".equalsIgnoreCase(string7) && "flagged".equalsIgnoreCase(string9)) {
                        jSONObject6.put("message", "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                    }
                    if ("stop".equalsIgnoreCase(string7)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("in-progress".equalsIgnoreCase(string7)) {
                        webSocket.close(1000, "status - in-progress");
                    } else if ("summarize".equalsIgnoreCase(string7)) {
                        webSocket.close(1000, "status - summarized");
                    }
                    successCallback2.onSuccess(jSONObject6);
                    return;
                } catch (Exception e3) {
                    errorCallback2.onError("error");
                    return;
                }
        }
    }

    @Override
    public final void onClosed(WebSocket webSocket, int i, String str) {
        // All kinds do the same thing here: they only defer to the base class.
        switch (this.kind) {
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
    public final void onFailure(WebSocket webSocket, Throwable th, Response httpResponse) {
        // Every kind closes the socket with code 1002 and passes the response's message, or null
        // when there is no HTTP response.
        switch (this.kind) {
            case 0:
                super.onFailure(webSocket, th, httpResponse);
                webSocket.close(1002, "onFailure");
                ErrorCallback errorCallback = this.errorCallback;
                errorCallback.onError(httpResponse != null ? httpResponse.message() : null);
                return;
            case 1:
                super.onFailure(webSocket, th, httpResponse);
                webSocket.close(1002, "onFailure");
                ErrorCallback errorCallback2 = this.errorCallback;
                errorCallback2.onError(httpResponse != null ? httpResponse.message() : null);
                return;
            default:
                super.onFailure(webSocket, th, httpResponse);
                webSocket.close(1002, "onFailure");
                this.errorCallback.onError(httpResponse != null ? httpResponse.message() : null);
                return;
        }
    }
}
