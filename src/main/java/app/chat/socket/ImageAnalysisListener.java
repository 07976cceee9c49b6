/*
 * Runs the WebSocket half of image analysis. When the socket opens, the listener tells the caller
 * with method 6, sends a routeEC2 request describing the file and starts the client's shared
 * timeout. Each text reply cancels that timeout and is rebuilt into a method 7 result. Depending
 * on its status, the reply may close the socket before the result is passed on. A failed socket is
 * closed with code 1002, and the HTTP reason phrase is reported as the error.
 */
package app.chat.socket;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.WebSocketListener;
import okhttp3.WebSocket;
import okhttp3.Response;

import util.Helpers;

/**
 * Image analysis (type 9) of an uploaded image.
 * Each instance serves one upload; its timeout lives in the shared ChatClient, so two uploads on
 * one client cancel each other's timeout.
 */
public final class ImageAnalysisListener extends WebSocketListener {
    public final String fileId;
    public final String fileName;
    public final String threadId;
    public final String message;
    public final SuccessCallback successListener;
    public final ChatClient chatClient;
    public final ErrorCallback errorListener;

    public ImageAnalysisListener(String fileId, String fileName, String threadId, String message, ChatClient chatClient, ErrorCallback errorListener, SuccessCallback successListener) {
        super();
        this.chatClient = chatClient;
        this.successListener = successListener;
        this.fileId = fileId;
        this.fileName = fileName;
        this.threadId = threadId;
        this.message = message;
        this.errorListener = errorListener;
    }

    // Sends the file message once the socket is open and starts the reply timeout
    @Override
    public final void onOpen(WebSocket session, Response response) {
        String fileName = this.fileName;
        ErrorCallback errorListener = this.errorListener;
        super.onOpen(session, response);
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject sendingNotice = new JSONObject();
            sendingNotice.put("method", 6);
            // The method 6 notice goes out before the request is built and sent.
            this.successListener.onSuccess(sendingNotice);

            jsonObject.put("action", "routeEC2");
            jsonObject.put("fileId", this.fileId);
            jsonObject.put("fileName", fileName);
            // With org.json, putting a null value removes the key, so fileExt is left out when the
            // name has no dot. The same holds for a null threadId or message.
            jsonObject.put("fileExt", ChatClient.extractExtension(fileName));
            jsonObject.put("type", 9);
            jsonObject.put("threadId", this.threadId);
            jsonObject.put("message", this.message);

            session.send(jsonObject.toString());

            // The timeout starts only after the request is queued, so a JSONException above leaves
            // no timeout running.
            this.chatClient.scheduleTimeout(session, errorListener);
        } catch (JSONException e) {
            Helpers.reportError(e, new StringBuilder("request onopen - "), errorListener);
        }
    }

    @Override
    public final void onMessage(WebSocket session, String text) {
        super.onMessage(session, text);
        // This cancels whichever timeout is current on the client without clearing the field. A
        // later scheduleTimeout then cancels a finished future, which has no effect.
        Future future = this.chatClient.timeoutTask;
        if (future != null) {
            future.cancel(false);
        }

        SuccessCallback successCallback = this.successListener;

        try {
            // threadId, status and message are required. A missing one throws JSONException, goes
            // to the catch below and delivers no result.
            JSONObject jsonObject = new JSONObject(text);
            String replyThreadId = jsonObject.getString("threadId");
            String status = jsonObject.getString("status");
            String replyMessage = jsonObject.getString("message");

            JSONObject result = new JSONObject();
            result.put("method", 7);
            result.put("threadId", replyThreadId);
            result.put("status", status);

            // spin is copied only when it is true; false or absent leaves it out of the result.
            if (jsonObject.has("spin") && jsonObject.getBoolean("spin")) {
                result.put("spin", true);
            }

            // A flagged error replaces the server text with the fixed notice, and replyMessage is
            // updated so the later message copy keeps the notice.
            if ("error".equalsIgnoreCase(status) && "flagged".equalsIgnoreCase(replyMessage)) {
                String flaggedMessage = "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.";
                result.put("message", flaggedMessage);
                replyMessage = flaggedMessage;
            }

            if (jsonObject.has("timestamp")) {
                result.put("timestamp", jsonObject.getString("timestamp"));
            }

            // This check always passes once getString above has succeeded, so the result carries
            // either the server text or the flagged notice.
            if (jsonObject.has("message")) {
                result.put("message", replyMessage);
            }

            if ("error".equalsIgnoreCase(status) && "flagged".equalsIgnoreCase(replyMessage)) {
                result.put("message", "To ensure the safety and integrity of our services when interacting with third-party APIs, we monitor requests for compliance with our safety measures. We apologize for any inconvenience this may cause. If your request was flagged in error, please attempt to resubmit or adjust your prompt and try again. We appreciate your understanding and cooperation.");
            }

            if (jsonObject.has("reason")) {
                // The nested object is flattened: {"reason":{"reason":3}} becomes "reason":3. A
                // value that is not an object with an int reason throws JSONException and takes
                // the error path.
                result.put("reason", jsonObject.getJSONObject("reason").getInt("reason"));
            }

            if (jsonObject.has("assistantId")) {
                result.put("assistantId", jsonObject.getString("assistantId"));
            }

            // The socket is closed with normal code 1000 on stop, in-progress and error, while the
            // listener still receives the reply afterwards.
            // A summarize reply closes it with code 1000 as well.
            if (status.equalsIgnoreCase("stop")) {
                session.close(1000, "status - stop");
            } else if (status.equalsIgnoreCase("in-progress") || status.equalsIgnoreCase("error") || status.equalsIgnoreCase("error")) {
                session.close(1000, "status - in-progress");
            } else if (status.equalsIgnoreCase("summarize")) {
                session.close(1000, "status - summarized");
            }

            // The result is delivered for every status. Other statuses leave the socket open with
            // its timeout cancelled and not restarted.
            successCallback.onSuccess(result);
        } catch (JSONException e) {
            String errorMessage = "request onmessage " + e.getMessage();
            this.errorListener.onError(errorMessage);
        }
    }

    @Override
    public final void onClosed(WebSocket session, int closeCode, String reason) {
        // Closing reports nothing to either callback.
        super.onClosed(session, closeCode, reason);
    }

    @Override
    public final void onFailure(WebSocket session, Throwable throwable, Response response) {
        super.onFailure(session, throwable, response);
        // 1002 is the WebSocket protocol-error close code.
        session.close(1002, "onFailure");
        String httpContent;
        // The error text is the HTTP reason phrase, or null when the failure came without a
        // response.
        if (response == null) {
            httpContent = null;
        } else {
            httpContent = response.message();
        }
        this.errorListener.onError(httpContent);
    }
}
