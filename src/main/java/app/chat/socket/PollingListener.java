package app.chat.socket;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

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
    public final ChatSession session;
    public final String threadId;
    public final ErrorCallback errorHandler;
    public final SuccessCallback successCallback;

    /**
     * The string is sent as threadId for kinds 0 to 4 and as tts_id for the default kind.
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
        // Every kind defers to the base class alone, so closing does the same thing whatever the
        // kind.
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
     * Left empty, so nothing happens here for any kind.
     */
    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Each kind reports the same way: null when there is no response object, so the error
        // handler must accept null.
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
        // Each kind cancels the session timeout first. It then requires a "status" key: a missing
        // key throws and ends up in the error handler, and no result is delivered.
        switch (this.kind) {
            case 0:
                super.onMessage(webSocket, text);
                try {
                    if (((ChatClient) this.session).timeoutTask != null) {
                        Future future = ((ChatClient) this.session).timeoutTask;
                        future.cancel(false);
                    }
                    JSONObject jSONObject = new JSONObject(text);
                    String status = jSONObject.getString("status");
                    // Only finished and error lead to the socket call; other statuses such as
                    // in-progress keep the socket as it is for later replies.
                    if (status.equalsIgnoreCase("finished")) {
                        webSocket.close(1000, "status - stop");
                    } else if (status.equalsIgnoreCase("error")) {
                        webSocket.close(1000, "status - error");
                    }
                    JSONObject jSONObject2 = new JSONObject();
                    if (jSONObject.has("timestamp")) {
                        jSONObject2.put("timestamp", jSONObject.getString("timestamp"));
                    }
                    if (jSONObject.has("message")) {
                        String string = jSONObject.getString("message");
                        jSONObject2.put("message", string);
                        // The flagged notice replaces the message only when the status is error.
                        // An error reply with no message key gets no notice.
                        if (status.equalsIgnoreCase("error") && string.equalsIgnoreCase("flagged")) {
                            jSONObject2.put("message",
                                    "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    // Status is written after message here, but key order in the output object
                    // does not matter to readers by key.
                    jSONObject2.put("status", status);
                    if (jSONObject.has("assistantId")) {
                        jSONObject2.put("assistantId", jSONObject.getString("assistantId"));
                    }
                    this.successCallback.onSuccess(jSONObject2);
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onMessage"), this.errorHandler);
                }
                return;
            case 1:
                super.onMessage(webSocket, text);
                try {
                    if (((ChatClient) this.session).timeoutTask != null) {
                        Future future = ((ChatClient) this.session).timeoutTask;
                        future.cancel(false);
                    }
                    JSONObject jSONObject = new JSONObject(text);
                    String status = jSONObject.getString("status");
                    if (status.equalsIgnoreCase("finished")) {
                        webSocket.close(1000, "status - stop");
                    } else if (status.equalsIgnoreCase("error")) {
                        webSocket.close(1000, "status - error");
                    }
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("status", status);
                    if (jSONObject.has("timestamp")) {
                        jSONObject2.put("timestamp", jSONObject.getString("timestamp"));
                    }
                    if (jSONObject.has("message")) {
                        String string = jSONObject.getString("message");
                        jSONObject2.put("message", string);
                        if (status.equalsIgnoreCase("error") && string.equalsIgnoreCase("flagged")) {
                            jSONObject2.put("message",
                                    "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    this.successCallback.onSuccess(jSONObject2);
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onMessage"), this.errorHandler);
                }
                return;
            case 2:
                super.onMessage(webSocket, text);
                try {
                    if (((ChatClient) this.session).timeoutTask != null) {
                        Future future = ((ChatClient) this.session).timeoutTask;
                        future.cancel(false);
                    }
                    JSONObject jSONObject = new JSONObject(text);
                    String status = jSONObject.getString("status");
                    if ("finished".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - stop");
                    } else if ("error".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - error");
                    }
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("status", status);
                    if (jSONObject.has("timestamp")) {
                        jSONObject2.put("timestamp", jSONObject.getString("timestamp"));
                    }
                    if (jSONObject.has("message")) {
                        String string = jSONObject.getString("message");
                        jSONObject2.put("message", string);
                        if ("error".equalsIgnoreCase(status) && "flagged".equalsIgnoreCase(string)) {
                            jSONObject2.put("message",
                                    "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    // Kind 2 also forwards imageId when present.
                    if (jSONObject.has("imageId")) {
                        jSONObject2.put("imageId", jSONObject.getString("imageId"));
                    }
                    this.successCallback.onSuccess(jSONObject2);
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onMessage"), this.errorHandler);
                }
                return;
            case 3:
                super.onMessage(webSocket, text);
                try {
                    if (((ChatClient) this.session).timeoutTask != null) {
                        Future future = ((ChatClient) this.session).timeoutTask;
                        future.cancel(false);
                    }
                    JSONObject jSONObject = new JSONObject(text);
                    String status = jSONObject.getString("status");
                    if (status.equalsIgnoreCase("finished")) {
                        webSocket.close(1000, "status - stop");
                    } else if (!status.equalsIgnoreCase("in-progress") && status.equalsIgnoreCase("error")) {
                        webSocket.close(1000, "status - error");
                    }
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("status", status);
                    if (jSONObject.has("timestamp")) {
                        jSONObject2.put("timestamp", jSONObject.getString("timestamp"));
                    }
                    // Kind 3 forwards the message unchanged, so a flagged error passes through
                    // without the notice text.
                    if (jSONObject.has("message")) {
                        jSONObject2.put("message", jSONObject.getString("message"));
                    }
                    if (jSONObject.has("assistantId")) {
                        jSONObject2.put("assistantId", jSONObject.getString("assistantId"));
                    }
                    this.successCallback.onSuccess(jSONObject2);
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onMessage"), this.errorHandler);
                }
                return;
            case 4:
                super.onMessage(webSocket, text);
                try {
                    if (((ChatClient) this.session).timeoutTask != null) {
                        Future future = ((ChatClient) this.session).timeoutTask;
                        future.cancel(false);
                    }
                    JSONObject jSONObject = new JSONObject(text);
                    String status = jSONObject.getString("status");
                    if (status.equalsIgnoreCase("finished")) {
                        webSocket.close(1000, "status - stop");
                    } else if (!status.equalsIgnoreCase("in-progress") && status.equalsIgnoreCase("error")) {
                        webSocket.close(1000, "status - error");
                    }
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("status", status);
                    if (jSONObject.has("timestamp")) {
                        jSONObject2.put("timestamp", jSONObject.getString("timestamp"));
                    }
                    if (jSONObject.has("message")) {
                        String string = jSONObject.getString("message");
                        jSONObject2.put("message", string);
                        if (status.equalsIgnoreCase("error") && string.equalsIgnoreCase("flagged")) {
                            jSONObject2.put("message",
                                    "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    if (jSONObject.has("assistantId")) {
                        jSONObject2.put("assistantId", jSONObject.getString("assistantId"));
                    }
                    this.successCallback.onSuccess(jSONObject2);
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
                        ScheduledFuture future = ((SpeechClient) this.session).timeoutTask;
                        future.cancel(false);
                    }
                    JSONObject jSONObject = new JSONObject(text);
                    JSONObject jSONObject2 = new JSONObject();
                    String status = jSONObject.getString("status");
                    if ("finished".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - stop");
                        // url is forwarded only with a finished status; an error reply never
                        // carries it onward.
                        if (jSONObject.has("url")) {
                            jSONObject2.put("url", jSONObject.getString("url"));
                        }
                    } else if ("error".equalsIgnoreCase(status)) {
                        webSocket.close(1000, "status - error");
                    }
                    // assistantId, voice and model are required for this kind. If any is missing,
                    // the reply goes to the error handler even after the socket call above.
                    jSONObject2.put("assistantId", jSONObject.getString("assistantId"));
                    String string = jSONObject.getString("voice");
                    String string2 = jSONObject.getString("model");
                    jSONObject2.put("voice", string);
                    jSONObject2.put("model", string2);
                    if (jSONObject.has("timestamp")) {
                        jSONObject2.put("timestamp", jSONObject.getString("timestamp"));
                    }
                    if (jSONObject.has("message")) {
                        String string3 = jSONObject.getString("message");
                        jSONObject2.put("message", string3);
                        if ("error".equalsIgnoreCase(status) && "flagged".equalsIgnoreCase(string3)) {
                            jSONObject2.put("message",
                                    "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
                        }
                    }
                    jSONObject2.put("status", status);
                    // This repeats the assistantId already written above with the same value, so
                    // the output is unchanged.
                    if (jSONObject.has("assistantId")) {
                        jSONObject2.put("assistantId", jSONObject.getString("assistantId"));
                    }
                    this.successCallback.onSuccess(jSONObject2);
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onMessage"), this.errorHandler);
                }
                return;
        }
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        // Kinds 0 to 4 send the polling request types 10, 9, 7, 8 and 11 keyed by threadId. The
        // default kind sends type 12 keyed by tts_id.
        switch (this.kind) {
            case 0:
                super.onOpen(webSocket, response);
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("action", "routeEC2");
                    jSONObject.put("polling", true);
                    jSONObject.put("type", 10);
                    jSONObject.put("threadId", this.threadId);
                    webSocket.send(jSONObject.toString());
                    ChatClient chatClient = (ChatClient) this.session;
                    chatClient.scheduleTimeout(webSocket, this.errorHandler);
                    return;
                } catch (JSONException e) {
                    Helpers.reportError(e, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
            case 1:
                super.onOpen(webSocket, response);
                JSONObject jSONObject2 = new JSONObject();
                try {
                    jSONObject2.put("action", "routeEC2");
                    jSONObject2.put("polling", true);
                    jSONObject2.put("type", 9);
                    jSONObject2.put("threadId", this.threadId);
                    webSocket.send(jSONObject2.toString());
                    ChatClient chatClient2 = (ChatClient) this.session;
                    chatClient2.scheduleTimeout(webSocket, this.errorHandler);
                    return;
                } catch (JSONException e2) {
                    Helpers.reportError(e2, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
            case 2:
                super.onOpen(webSocket, response);
                JSONObject jSONObject3 = new JSONObject();
                try {
                    jSONObject3.put("action", "routeEC2");
                    jSONObject3.put("polling", true);
                    jSONObject3.put("type", 7);
                    jSONObject3.put("threadId", this.threadId);
                    webSocket.send(jSONObject3.toString());
                    ChatClient chatClient3 = (ChatClient) this.session;
                    chatClient3.scheduleTimeout(webSocket, this.errorHandler);
                    return;
                } catch (JSONException e3) {
                    Helpers.reportError(e3, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
            case 3:
                super.onOpen(webSocket, response);
                JSONObject jSONObject4 = new JSONObject();
                try {
                    jSONObject4.put("action", "routeEC2");
                    jSONObject4.put("polling", true);
                    jSONObject4.put("type", 8);
                    jSONObject4.put("threadId", this.threadId);
                    webSocket.send(jSONObject4.toString());
                    ChatClient chatClient4 = (ChatClient) this.session;
                    chatClient4.scheduleTimeout(webSocket, this.errorHandler);
                    return;
                } catch (JSONException e4) {
                    Helpers.reportError(e4, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
            case 4:
                super.onOpen(webSocket, response);
                JSONObject jSONObject5 = new JSONObject();
                try {
                    jSONObject5.put("action", "routeEC2");
                    jSONObject5.put("polling", true);
                    jSONObject5.put("type", 11);
                    jSONObject5.put("threadId", this.threadId);
                    webSocket.send(jSONObject5.toString());
                    ChatClient chatClient5 = (ChatClient) this.session;
                    chatClient5.scheduleTimeout(webSocket, this.errorHandler);
                    return;
                } catch (JSONException e5) {
                    Helpers.reportError(e5, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
            default:
                super.onOpen(webSocket, response);
                JSONObject jSONObject6 = new JSONObject();
                try {
                    jSONObject6.put("action", "routeEC2");
                    jSONObject6.put("polling", true);
                    jSONObject6.put("type", 12);
                    jSONObject6.put("tts_id", this.threadId);
                    webSocket.send(jSONObject6.toString());
                    // The default kind hands its timing to the SpeechClient polling start instead
                    // of a ChatClient timeout.
                    SpeechClient.scheduleTimeout((SpeechClient) this.session, webSocket, this.errorHandler);
                    return;
                } catch (JSONException e6) {
                    // A JSON failure here leaves the request unsent and no timeout or polling
                    // started, so only the error handler learns of it.
                    Helpers.reportError(e6, new StringBuilder("poll - onOpen "), this.errorHandler);
                    return;
                }
        }
    }
}
