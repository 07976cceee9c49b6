/*
 * Handles the polling sockets for six request variants, chosen by kind. Kinds 0 to 4 send a
 * threadId poll and use a ChatClient session, and any other kind sends a tts_id poll and uses a
 * SpeechClient. onOpen sends a poll request with polling set to true and a per-kind type, then
 * asks the session to schedule a timeout. onMessage cancels the session's timeoutTask, closes the
 * socket on a finished or error status, and hands a newly built result to the success callback.
 * Failures and parse errors go to the error callback.
 */
package app.chat.socket;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.WebSocketListener;
import util.Helpers;
import okhttp3.WebSocket;
import okhttp3.Response;

/** Polls the server for the result of a request; the kind selects the request type. */
public final class PollingListener extends WebSocketListener {
    /**
     * Kinds 0 to 4 expect the session to be a ChatClient; any other kind expects a SpeechClient. A
     * mismatched session type throws ClassCastException.
     */
    public final int kind;
    /**
     * Held as ChatSession and cast to ChatClient or SpeechClient on each use, depending on kind.
     */
    public final ChatSession session;
    /**
     * Sent under threadId or tts_id depending on kind; replies are never checked against it.
     */
    public final String threadId;
    public final ErrorCallback errorHandler;
    public final SuccessCallback successCallback;

    /**
     * The id is sent as threadId for kinds 0 to 4 and as tts_id for the default kind.
     */
    public PollingListener(ChatSession chatSession, String threadId, ErrorCallback errorCallback, SuccessCallback successCallback, int kind) {
        super();
        this.kind = kind;
        this.session = chatSession;
        this.threadId = threadId;
        this.errorHandler = errorCallback;
        this.successCallback = successCallback;
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        // Every kind only forwards to the base listener, so no state is cleared and no callback
        // runs when the socket closes.
        switch (this.kind) {
            case 0:
                super.onClosed(webSocket, code, reason);
                return;
            case 1:
                super.onClosed(webSocket, code, reason);
                return;
            case 2:
                super.onClosed(webSocket, code, reason);
                return;
            case 3:
                super.onClosed(webSocket, code, reason);
                return;
            case 4:
                super.onClosed(webSocket, code, reason);
                return;
            default:
                super.onClosed(webSocket, code, reason);
                return;
        }
    }

    /**
     * Receiving a close frame triggers no work and no callback here.
     */
    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Every kind behaves the same. The base listener is called, then the error callback gets
        // the HTTP response message, or null when OkHttp had no response, such as on a refused
        // connection. Unlike ChatSocketListener, the socket is not closed here.
        switch (this.kind) {
            case 0:
                super.onFailure(webSocket, t, response);
                this.errorHandler.onError(response != null ? response.message() : null);
                return;
            case 1:
                super.onFailure(webSocket, t, response);
                this.errorHandler.onError(response != null ? response.message() : null);
                return;
            case 2:
                super.onFailure(webSocket, t, response);
                this.errorHandler.onError(response != null ? response.message() : null);
                return;
            case 3:
                super.onFailure(webSocket, t, response);
                this.errorHandler.onError(response != null ? response.message() : null);
                return;
            case 4:
                super.onFailure(webSocket, t, response);
                this.errorHandler.onError(response != null ? response.message() : null);
                return;
            default:
                super.onFailure(webSocket, t, response);
                this.errorHandler.onError(response != null ? response.message() : null);
                return;
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        // The cases differ only in which optional keys are copied and whether a flagged message is
        // replaced. Each one cancels the timeout, closes on finished or error, and reports parse
        // failures the same way.
        switch (this.kind) {
            case 0:
                super.onMessage(webSocket, text);
                try {
                    // Cancelling comes before parsing, so a malformed reply still stops the
                    // pending timeout; cancel(false) lets a timeout that has already started
                    // finish.
                    if (((ChatClient) this.session).timeoutTask != null) {
                        ((ChatClient) this.session).timeoutTask.cancel(false);
                    }
                    JSONObject reply = new JSONObject(text);
                    // A missing status makes getString throw. The error is then reported with the
                    // prefix poll - onMessage, no result is sent and the socket is left open.
                    String status = reply.getString("status");
                    // Only finished and error close the socket, both with the normal code 1000.
                    // In-progress or any other status keeps it open, so later replies still arrive
                    // here.
                    if (status.equalsIgnoreCase("finished")) {
                        webSocket.close(1000, "status - stop");
                    } else if (status.equalsIgnoreCase("error")) {
                        webSocket.close(1000, "status - error");
                    }
                    // A new object is built instead of forwarding the reply, so keys not copied
                    // below, such as threadId, never reach the callback.
                    JSONObject result = new JSONObject();
                    if (reply.has("timestamp")) {
                        result.put("timestamp", reply.getString("timestamp"));
                    }
                    // A reply without a message yields a result without one; the flagged test runs
                    // only when a message exists.
                    if (reply.has("message")) {
                        String message = reply.getString("message");
                        result.put("message", message);
                        // Both tests ignore case, so status Error with message FLAGGED gets the
                        // fixed notice instead of the server text.
                        if (status.equalsIgnoreCase("error") && message.equalsIgnoreCase("flagged")) {
                            result.put("message",
                                    "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    result.put("status", status);
                    if (reply.has("assistantId")) {
                        result.put("assistantId", reply.getString("assistantId"));
                    }
                    // Every reply that parses reaches the success callback, including finished and
                    // error ones after their close call.
                    this.successCallback.onSuccess(result);
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onMessage"), this.errorHandler);
                }
                return;
            // Kind 1 matches kind 0 except that assistantId is never copied into the result.
            case 1:
                super.onMessage(webSocket, text);
                try {
                    // Only JSONException is caught, so a cast failure from a session of the other
                    // type escapes onMessage.
                    if (((ChatClient) this.session).timeoutTask != null) {
                        ((ChatClient) this.session).timeoutTask.cancel(false);
                    }
                    JSONObject reply = new JSONObject(text);
                    String status = reply.getString("status");
                    if (status.equalsIgnoreCase("finished")) {
                        webSocket.close(1000, "status - stop");
                    } else if (status.equalsIgnoreCase("error")) {
                        webSocket.close(1000, "status - error");
                    }
                    JSONObject result = new JSONObject();
                    result.put("status", status);
                    if (reply.has("timestamp")) {
                        result.put("timestamp", reply.getString("timestamp"));
                    }
                    if (reply.has("message")) {
                        String message = reply.getString("message");
                        result.put("message", message);
                        if (status.equalsIgnoreCase("error") && message.equalsIgnoreCase("flagged")) {
                            result.put("message",
                                    "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    this.successCallback.onSuccess(result);
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onMessage"), this.errorHandler);
                }
                return;
            // Kind 2 copies status, timestamp, the message with the flagged replacement, and
            // imageId when present; assistantId is not copied.
            case 2:
                super.onMessage(webSocket, text);
                try {
                    if (((ChatClient) this.session).timeoutTask != null) {
                        ((ChatClient) this.session).timeoutTask.cancel(false);
                    }
                    JSONObject reply = new JSONObject(text);
                    String status = reply.getString("status");
                    if ("finished".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("error".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - error");
                    }
                    JSONObject result = new JSONObject();
                    result.put("status", status);
                    if (reply.has("timestamp")) {
                        result.put("timestamp", reply.getString("timestamp"));
                    }
                    if (reply.has("message")) {
                        String message = reply.getString("message");
                        result.put("message", message);
                        if ("error".equalsIgnoreCase(status) && "flagged".equalsIgnoreCase(message)) {
                            result.put("message",
                                    "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    if (reply.has("imageId")) {
                        result.put("imageId", reply.getString("imageId"));
                    }
                    this.successCallback.onSuccess(result);
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onMessage"), this.errorHandler);
                }
                return;
            // Kind 3 passes the message through unchanged, with no flagged replacement, and copies
            // assistantId when present.
            case 3:
                super.onMessage(webSocket, text);
                try {
                    if (((ChatClient) this.session).timeoutTask != null) {
                        ((ChatClient) this.session).timeoutTask.cancel(false);
                    }
                    JSONObject reply = new JSONObject(text);
                    String status = reply.getString("status");
                    if (status.equalsIgnoreCase("finished")) {
                        webSocket.close(1000, "status - stop");
                    } else if (!status.equalsIgnoreCase("in-progress") && status.equalsIgnoreCase("error")) {
                        webSocket.close(1000, "status - error");
                    }
                    JSONObject result = new JSONObject();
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
                    this.successCallback.onSuccess(result);
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onMessage"), this.errorHandler);
                }
                return;
            // Kind 4 builds the same fields as kind 0, with status put first and the flagged
            // replacement applied.
            case 4:
                super.onMessage(webSocket, text);
                try {
                    if (((ChatClient) this.session).timeoutTask != null) {
                        ((ChatClient) this.session).timeoutTask.cancel(false);
                    }
                    JSONObject reply = new JSONObject(text);
                    String status = reply.getString("status");
                    if (status.equalsIgnoreCase("finished")) {
                        webSocket.close(1000, "status - stop");
                    } else if (!status.equalsIgnoreCase("in-progress") && status.equalsIgnoreCase("error")) {
                        webSocket.close(1000, "status - error");
                    }
                    JSONObject result = new JSONObject();
                    result.put("status", status);
                    if (reply.has("timestamp")) {
                        result.put("timestamp", reply.getString("timestamp"));
                    }
                    if (reply.has("message")) {
                        String message = reply.getString("message");
                        result.put("message", message);
                        if (status.equalsIgnoreCase("error") && message.equalsIgnoreCase("flagged")) {
                            result.put("message",
                                    "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    if (reply.has("assistantId")) {
                        result.put("assistantId", reply.getString("assistantId"));
                    }
                    this.successCallback.onSuccess(result);
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onMessage"), this.errorHandler);
                }
                return;
            default:
                super.onMessage(webSocket, text);
                try {
                    // The default kind reads the timeout from a SpeechClient session as a
                    // ScheduledFuture.
                    if (((SpeechClient) this.session).timeoutTask != null) {
                        ((SpeechClient) this.session).timeoutTask.cancel(false);
                    }
                    JSONObject reply = new JSONObject(text);
                    JSONObject result = new JSONObject();
                    String status = reply.getString("status");
                    // The url is copied only for a finished reply; an error reply or one still in
                    // progress gets no url key.
                    if ("finished".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - stop");
                        // close only starts the shutdown, so building and delivering the result
                        // still goes on after it.
                        if (reply.has("url")) {
                            result.put("url", reply.getString("url"));
                        }
                    } else if ("error".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - error");
                    }
                    // assistantId, voice and model are required. A reply missing any of them
                    // throws after the socket may already be closing, so a finished reply can
                    // close the socket and still produce only an error report.
                    result.put("assistantId", reply.getString("assistantId"));
                    String voice = reply.getString("voice");
                    String model = reply.getString("model");
                    result.put("voice", voice);
                    result.put("model", model);
                    if (reply.has("timestamp")) {
                        result.put("timestamp", reply.getString("timestamp"));
                    }
                    if (reply.has("message")) {
                        String message = reply.getString("message");
                        result.put("message", message);
                        if ("error".equalsIgnoreCase(status) && "flagged".equalsIgnoreCase(message)) {
                            result.put("message",
                                    "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    result.put("status", status);
                    if (reply.has("assistantId")) {
                        result.put("assistantId", reply.getString("assistantId"));
                    }
                    // The result always carries assistantId, voice, model and status, since a
                    // reply lacking one of the first three never gets here.
                    this.successCallback.onSuccess(result);
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onMessage"), this.errorHandler);
                }
                return;
        }
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        // Each kind sends the same routeEC2 poll with polling set to true and differs only in
        // type: kind 0 sends 10, which is also the type of ChatSocketListener's chat request, 1
        // sends 9, 2 sends 7, 3 sends 8, 4 sends 11, and any other kind sends 12.
        switch (this.kind) {
            case 0:
                super.onOpen(webSocket, response);
                JSONObject chatPoll = new JSONObject();
                try {
                    chatPoll.put("action", "routeEC2");
                    chatPoll.put("polling", true);
                    chatPoll.put("type", 10);
                    chatPoll.put("threadId", this.threadId);
                    // The request is sent before the timeout is scheduled, so the timeout counts
                    // from when the poll was queued.
                    webSocket.send(chatPoll.toString());
                    ((ChatClient) this.session).scheduleTimeout(webSocket, this.errorHandler);
                    return;
                } catch (JSONException e) {
                    // If building the request throws, nothing is sent and no timeout is scheduled,
                    // so the socket stays open with no timer.
                    Helpers.reportError(e, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
            case 1:
                super.onOpen(webSocket, response);
                JSONObject imageAnalysisPoll = new JSONObject();
                try {
                    imageAnalysisPoll.put("action", "routeEC2");
                    imageAnalysisPoll.put("polling", true);
                    imageAnalysisPoll.put("type", 9);
                    imageAnalysisPoll.put("threadId", this.threadId);
                    webSocket.send(imageAnalysisPoll.toString());
                    ((ChatClient) this.session).scheduleTimeout(webSocket, this.errorHandler);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
            case 2:
                super.onOpen(webSocket, response);
                JSONObject imagePoll = new JSONObject();
                try {
                    imagePoll.put("action", "routeEC2");
                    imagePoll.put("polling", true);
                    imagePoll.put("type", 7);
                    imagePoll.put("threadId", this.threadId);
                    webSocket.send(imagePoll.toString());
                    ((ChatClient) this.session).scheduleTimeout(webSocket, this.errorHandler);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
            case 3:
                super.onOpen(webSocket, response);
                JSONObject soundToTextPoll = new JSONObject();
                try {
                    soundToTextPoll.put("action", "routeEC2");
                    soundToTextPoll.put("polling", true);
                    soundToTextPoll.put("type", 8);
                    soundToTextPoll.put("threadId", this.threadId);
                    webSocket.send(soundToTextPoll.toString());
                    ((ChatClient) this.session).scheduleTimeout(webSocket, this.errorHandler);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
            case 4:
                super.onOpen(webSocket, response);
                JSONObject textAnalysisPoll = new JSONObject();
                try {
                    textAnalysisPoll.put("action", "routeEC2");
                    textAnalysisPoll.put("polling", true);
                    textAnalysisPoll.put("type", 11);
                    textAnalysisPoll.put("threadId", this.threadId);
                    webSocket.send(textAnalysisPoll.toString());
                    ((ChatClient) this.session).scheduleTimeout(webSocket, this.errorHandler);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
            default:
                super.onOpen(webSocket, response);
                JSONObject speechPoll = new JSONObject();
                try {
                    speechPoll.put("action", "routeEC2");
                    speechPoll.put("polling", true);
                    speechPoll.put("type", 12);
                    speechPoll.put("tts_id", this.threadId);
                    webSocket.send(speechPoll.toString());
                    // The default kind hands its timing to the SpeechClient polling start instead
                    // of a ChatClient timeout.
                    SpeechClient.scheduleTimeout((SpeechClient) this.session, webSocket, this.errorHandler);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
        }
    }
}
