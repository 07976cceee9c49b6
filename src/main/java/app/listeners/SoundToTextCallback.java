package app.listeners;

import android.net.Uri;

import app.chat.socket.SuccessCallback;

import org.json.JSONException;
import org.json.JSONObject;

import store.dynamicapps.aimaven.ChatActivity;
import util.Helpers;

/**
 * Success callback of a sound-to-text request (ChatActivity.sendSoundToTextMessage): method 100 names the
 * uploaded file, method 6 tells that the request was sent, and method 7 carries the server's
 * status for the last message. It keeps the request's arguments, so the request can be sent again
 * when the server no longer knows the thread.
 */
public final class SoundToTextCallback implements SuccessCallback {
    public final ChatActivity activity;
    // The id of the file on the server: known at construction, or given by method 100 after the
    // upload.
    public String fileId;
    public final Uri uri;
    public final String fileName;
    public final String fileExt;

    public SoundToTextCallback(ChatActivity activity, String fileId, Uri uri, String fileName, String fileExt) {
        this.activity = activity;
        this.fileId = fileId;
        this.uri = uri;
        this.fileName = fileName;
        this.fileExt = fileExt;
    }

    @Override
    public final void onSuccess(Object payload) {
        ChatActivity activity = this.activity;
        // With no message there is nothing to update, so the response is ended.
        if (activity.messages == null || activity.messages.size() == 0) {
            activity.finishResponse();
            return;
        }
        // Taken before parsing, so the catch branch can mark the same message failed.
        ChatMessage message = (ChatMessage) Helpers.getFromEnd(activity.messages, 1);
        try {
            JSONObject jsonObject = (JSONObject) payload;
            // A missing or non-integer method throws JSONException, which ends the request as
            // failed below.
            int method = jsonObject.getInt("method");
            if (method == 100) {
                // The uploaded file is sent again under this id if the request has to be repeated.
                this.fileId = jsonObject.getString("fileUuid");
                return;
            } else if (method == 6) {
                // Method 6: the request was sent but not yet answered, so the message waits
                // without a spinner.
                message.pending = true;
                message.spinning = false;
            } else if (method == 7) {
                // Stored before the status is read, so every method 7 reply, errors included,
                // updates the thread id. A missing threadId or status fails the request.
                activity.threadId = jsonObject.getString("threadId");
                String status = jsonObject.getString("status");
                if (jsonObject.has("assistantId")) {
                    message.assistantId = jsonObject.getString("assistantId");
                }
                // Statuses are compared ignoring case, so "STOP" and "stop" act alike.
                if (status.equalsIgnoreCase("stop")) {
                    // The transcript comes with the final status and is added to any text received
                    // before it.
                    if (jsonObject.has("message")) {
                        activity.streamBuffer.append(jsonObject.getString("message"));
                    }
                    // The buffer holds every chunk of this response: "Hel" followed by a final
                    // "lo" shows "Hello".
                    message.text = activity.streamBuffer.toString();
                    message.pending = false;
                    message.loading = false;
                    message.spinning = false;
                    message.failed = false;
                    message.complete = true;
                    message.finished = true;
                    activity.notifyMessageChanged(activity.messages.size() - 1);
                    activity.finishResponse();
                    return;
                } else if (status.equalsIgnoreCase("null")) {
                    // A partial reply shows the text received so far.
                    activity.streamBuffer.append(jsonObject.getString("message"));
                    message.text = activity.streamBuffer.toString();
                    message.pending = false;
                    message.loading = false;
                    message.spinning = false;
                    message.failed = false;
                    message.complete = true;
                    // Complete but not finished: the text shows while further replies are
                    // expected.
                    message.finished = false;
                } else if (status.equalsIgnoreCase("error")) {
                    // An error reply must carry message; without it the JSONException branch marks
                    // the message failed.
                    String errorText = jsonObject.getString("message");
                    message.pending = false;
                    message.loading = false;
                    message.spinning = false;
                    message.finished = false;
                    message.complete = true;
                    // The server lost the thread: the request is sent again without it.
                    if (errorText.equalsIgnoreCase("nullThread")) {
                        // Not marked failed, because the resent request goes on filling this same
                        // message.
                        message.failed = false;
                        activity.notifyMessageChanged(activity.messages.size() - 1);
                        activity.threadId = null;
                        activity.sendSoundToTextMessage(this.fileId, this.uri, this.fileName, this.fileExt, true);
                        return;
                    }
                    message.errorMessage = errorText;
                    message.failed = true;
                    if (jsonObject.has("reason")) {
                        // A reason that is not an integer throws and sends the reply through the
                        // JSONException branch.
                        activity.handleErrorReason(jsonObject.getInt("reason"));
                    }
                    activity.notifyMessageChanged(activity.messages.size() - 1);
                    activity.finishResponse();
                    return;
                } else if (status.equalsIgnoreCase("in-progress")) {
                    // The work goes on on the server: the message waits and the thread is polled.
                    message.timestamp = jsonObject.getString("timestamp");
                    message.pending = true;
                    message.loading = true;
                    message.spinning = true;
                    message.complete = false;
                    message.failed = false;
                    message.finished = false;
                    activity.notifyMessageChanged(activity.messages.size() - 1);
                    // Polls with the thread id just stored from this reply.
                    activity.pollSoundToText(activity.threadId);
                    return;
                } else if (status.equalsIgnoreCase("pong-spin")) {
                    // Only timestamp, pending and spinning change; loading and complete keep their
                    // earlier values.
                    message.timestamp = jsonObject.getString("timestamp");
                    message.pending = true;
                    message.spinning = true;
                } else if (status.equalsIgnoreCase("pong")) {
                    // The spinner stops, but the message stays pending.
                    message.pending = true;
                    message.spinning = false;
                } else {
                    // Other statuses change nothing.
                    return;
                }
            } else {
                // Methods other than 100, 6 and 7 change nothing and refresh nothing.
                return;
            }
            // Reached by method 6 and by statuses "null", "pong-spin" and "pong": the row is
            // refreshed, but the response stays open.
            activity.notifyMessageChanged(activity.messages.size() - 1);
        } catch (JSONException e) {
            // A reply that cannot be read ends the request as failed.
            message.pending = false;
            message.loading = false;
            message.spinning = false;
            message.finished = false;
            message.complete = true;
            message.failed = true;
            activity.notifyMessageChanged(activity.messages.size() - 1);
            activity.finishResponse();
        }
    }
}
