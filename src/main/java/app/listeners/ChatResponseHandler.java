/*
 * Turns results from OkHttp calls and chat socket callbacks into state changes on the last entry
 * of ChatActivity.messages, followed by notifyMessageChanged and, once an exchange ends,
 * finishResponse. Socket payloads carry a status string, and each status sets its own combination
 * of the loading, complete, failed, pending, spinning and finished flags. In the text flows, reply
 * chunks gather in the activity's shared streamBuffer, and a stop or finished status writes the
 * buffer into the message text. Several flows hand control back to the activity: an in-progress
 * status may start a poll, and a nullThread error clears threadId and sends the request again.
 * View work goes through runOnUiThread.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import app.chat.socket.ErrorCallback;
import app.chat.socket.SuccessCallback;
import util.Helpers;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.R;

/**
 * Handles HTTP responses, callback results and toolbar menu clicks for ChatActivity.
 * The type passed to the constructor selects which flow a callback belongs to.
 */
public final class ChatResponseHandler implements okhttp3.Callback, SuccessCallback, androidx.appcompat.widget.Toolbar.OnMenuItemClickListener, ErrorCallback {

    /**
     * Chooses the branch each callback runs. onResponse and onFailure tell apart 0, 1 and
     * everything else; onError tells apart 5 and everything else; onSuccess tells apart 0, 1, 2,
     * 3, 7, 8, 9 and 10 and sends any other value to handleStatusEvent. One handler instance
     * therefore serves one flow, and a value not listed falls into the default branch of each
     * switch.
     */
    public final int type;
    /**
     * The activity whose messages list, streamBuffer, threadId, adapter and prefs the handlers
     * read and write; activityRef, a field of this same activity, is checked separately before UI
     * work is posted.
     */
    public final ChatActivity activity;

    /**
     * Neither argument is checked; a null activity makes the callbacks throw NullPointerException
     * as soon as they read its fields.
     */
    public ChatResponseHandler(ChatActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    /**
     * Handles type 2 socket payloads for ordinary chat replies. Method 6 only shows a waiting
     * state, and method 7 carries threadId, status and message, with the status picking the
     * outcome. Any other method value leaves the message untouched and neither redraws nor ends
     * the response. A missing or mistyped field makes org.json throw JSONException, and the catch
     * turns that into a failed, complete message and ends the response.
     */
    private void handleStreamResponse(JSONObject jsonObject) {
        ChatActivity chat = activity;
        // With no live activity or no messages there is no last entry to update, so the response
        // is ended at once. This is the only handler that also checks activityRef before
        // doing anything.
        if (chat.activityRef == null || chat.activityRef.get() == null || chat.messages == null || chat.messages.size() == 0) {
            chat.finishResponse();
            return;
        }
        try {
            // getInt throws JSONException when "method" is absent or cannot be read as an int,
            // which sends control to the catch and marks the last message failed.
            int method = jsonObject.getInt("method");
            // Method 6 marks the last message pending with no spinner and redraws it;
            // finishResponse is not called, so the exchange stays open for later payloads.
            if (method == 6) {
                chat.messages.get(chat.messages.size() - 1).pending = true;
                chat.messages.get(chat.messages.size() - 1).spinning = false;
                chat.notifyMessageChanged(chat.messages.size() - 1);
            } else if (method == 7) {
                // threadId is stored before status and message are read, so the activity keeps the
                // new thread id even if a later getString throws and the catch marks the message
                // failed.
                chat.threadId = jsonObject.getString("threadId");
                String status = jsonObject.getString("status");
                // message is required for every method 7 status; when it is absent getString
                // throws here, and the payload is handled as a parse failure even for statuses
                // that would not use the text.
                String message = jsonObject.getString("message");
                boolean isError = status.equalsIgnoreCase("error");
                StringBuilder sb = chat.streamBuffer;
                // Error text is kept out of streamBuffer so it never becomes part of the
                // accumulated reply. For any other status the message is appended, so a pong with
                // a non-empty message also adds to the reply.
                if (!isError) {
                    sb.append(jsonObject.getString("message"));
                }
                if (jsonObject.has("assistantId")) {
                    chat.messages.get(chat.messages.size() - 1).assistantId = jsonObject.getString("assistantId");
                }
                // Status "null", compared ignoring case, copies the whole buffer into text and
                // marks the message complete but not finished; it reaches the shared redraw after
                // the chain and never calls finishResponse, so more payloads can still follow.
                if (status.equalsIgnoreCase("null")) {
                    chat.messages.get(chat.messages.size() - 1).loading = false;
                    chat.messages.get(chat.messages.size() - 1).complete = true;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).pending = false;
                    chat.messages.get(chat.messages.size() - 1).spinning = false;
                    chat.messages.get(chat.messages.size() - 1).text = sb.toString();
                    chat.messages.get(chat.messages.size() - 1).finished = false;
                } else if (status.equalsIgnoreCase("error")) {
                    // nullThread resets the message to a neutral complete state, redraws it,
                    // clears threadId and calls resendMessage(false, true) to repeat the request;
                    // this branch does not call finishResponse.
                    if (message.equalsIgnoreCase("nullThread")) {
                        chat.messages.get(chat.messages.size() - 1).loading = false;
                        chat.messages.get(chat.messages.size() - 1).complete = true;
                        chat.messages.get(chat.messages.size() - 1).failed = false;
                        chat.messages.get(chat.messages.size() - 1).pending = false;
                        chat.messages.get(chat.messages.size() - 1).finished = false;
                        chat.messages.get(chat.messages.size() - 1).spinning = false;
                        chat.notifyMessageChanged(chat.messages.size() - 1);
                        chat.threadId = null;
                        chat.resendMessage(false, true);
                        return;
                    } else {
                        // Any other error keeps the server text in errorMessage, lets
                        // handleErrorReason act on an optional reason, redraws and ends the
                        // response. A reason that is present but not an int throws, and the catch
                        // then sets the same failed flags and ends the response.
                        chat.messages.get(chat.messages.size() - 1).errorMessage = message;
                        chat.messages.get(chat.messages.size() - 1).loading = false;
                        chat.messages.get(chat.messages.size() - 1).complete = true;
                        chat.messages.get(chat.messages.size() - 1).failed = true;
                        chat.messages.get(chat.messages.size() - 1).pending = false;
                        chat.messages.get(chat.messages.size() - 1).finished = false;
                        chat.messages.get(chat.messages.size() - 1).spinning = false;
                        if (jsonObject.has("reason")) {
                            chat.handleErrorReason(jsonObject.getInt("reason"));
                        }
                        chat.notifyMessageChanged(chat.messages.size() - 1);
                        chat.finishResponse();
                        return;
                    }
                } else if (status.equalsIgnoreCase("in-progress")) {
                    // timestamp is read before any flag changes, so a payload without it goes to
                    // the catch without showing the spinner first. pollChat is then called with
                    // the threadId stored above, and the response stays open.
                    String timestamp = jsonObject.getString("timestamp");
                    chat.messages.get(chat.messages.size() - 1).loading = true;
                    chat.messages.get(chat.messages.size() - 1).complete = false;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).pending = false;
                    chat.messages.get(chat.messages.size() - 1).spinning = true;
                    chat.messages.get(chat.messages.size() - 1).finished = false;
                    chat.messages.get(chat.messages.size() - 1).timestamp = timestamp;
                    chat.notifyMessageChanged(chat.messages.size() - 1);
                    chat.pollChat(chat.threadId);
                    return;
                } else if (status.equalsIgnoreCase("summarized")) {
                    // summarized keeps the message loading without a spinner and calls
                    // resendMessage(true, false), the reverse argument pair of the nullThread
                    // case; the response is not ended here.
                    chat.messages.get(chat.messages.size() - 1).loading = true;
                    chat.messages.get(chat.messages.size() - 1).complete = false;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).pending = false;
                    chat.messages.get(chat.messages.size() - 1).finished = false;
                    chat.messages.get(chat.messages.size() - 1).spinning = false;
                    chat.notifyMessageChanged(chat.messages.size() - 1);
                    chat.resendMessage(true, false);
                    return;
                } else if (status.equalsIgnoreCase("stop")) {
                    // stop copies the buffer into text, marks the message finished and ends the
                    // response, then falls through to the shared redraw below, so finishResponse
                    // runs before the redraw.
                    chat.messages.get(chat.messages.size() - 1).loading = false;
                    chat.messages.get(chat.messages.size() - 1).complete = true;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).pending = false;
                    chat.messages.get(chat.messages.size() - 1).spinning = false;
                    chat.messages.get(chat.messages.size() - 1).text = sb.toString();
                    chat.messages.get(chat.messages.size() - 1).finished = true;
                    chat.finishResponse();
                } else if (status.equalsIgnoreCase("pong-spin")) {
                    // pong-spin and pong only change flags and then reach the shared redraw;
                    // pong-spin also stores the timestamp. Neither ends the response.
                    String timestamp = jsonObject.getString("timestamp");
                    chat.messages.get(chat.messages.size() - 1).pending = true;
                    chat.messages.get(chat.messages.size() - 1).spinning = true;
                    chat.messages.get(chat.messages.size() - 1).complete = false;
                    chat.messages.get(chat.messages.size() - 1).loading = false;
                    chat.messages.get(chat.messages.size() - 1).finished = false;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).timestamp = timestamp;
                } else if (status.equalsIgnoreCase("pong")) {
                    chat.messages.get(chat.messages.size() - 1).loading = false;
                    chat.messages.get(chat.messages.size() - 1).complete = false;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).pending = true;
                    chat.messages.get(chat.messages.size() - 1).spinning = false;
                    chat.messages.get(chat.messages.size() - 1).finished = false;
                } else {
                    // Unknown statuses return before the redraw, yet their message text was
                    // already appended to streamBuffer above.
                    return;
                }
                chat.notifyMessageChanged(chat.messages.size() - 1);
            }
        } catch (JSONException e) {
            // The list is checked again so this path never indexes an empty list; with nothing to
            // mark it only ends the response.
            if (chat.messages == null || chat.messages.size() == 0) {
                chat.finishResponse();
                return;
            }
            ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).pending = false;
            ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).spinning = false;
            ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).loading = false;
            ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).failed = true;
            ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).finished = false;
            ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).complete = true;
            // The redraw and finishResponse run after all six flags are set, so the list shows the
            // final failed state.
            chat.notifyMessageChanged(chat.messages.size() - 1);
            chat.finishResponse();
        }
    }

    /**
     * Handles type 7 payloads, which carry a status but no method field. finished writes the
     * reply, error marks the failure, in-progress shows the spinner and stores the timestamp, and
     * any other status returns without a redraw. With a null or empty list it only calls
     * finishResponse.
     */
    private void handleFinishedStatus(JSONObject jsonObject) {
        ChatActivity chat = activity;
        if (chat.messages != null && chat.messages.size() != 0) {
            try {
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("finished")) {
                    // message is read before any flag is set, so a finished payload without it
                    // throws into the catch and the entry ends up failed rather than finished.
                    String message = jsonObject.getString("message");
                    chat.messages.get(chat.messages.size() - 1).complete = true;
                    chat.messages.get(chat.messages.size() - 1).spinning = false;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).loading = false;
                    chat.messages.get(chat.messages.size() - 1).pending = false;
                    chat.messages.get(chat.messages.size() - 1).finished = true;
                    if (jsonObject.has("assistantId")) {
                        chat.messages.get(chat.messages.size() - 1).assistantId = jsonObject.getString("assistantId");
                    }
                    // finishResponse runs before the text is written and before the redraw at the
                    // end of the try. For example, a buffer holding "Hello, " and a message
                    // "world" gives the text "Hello, world".
                    chat.finishResponse();
                    // The final message is appended to whatever streamBuffer already holds, so
                    // earlier streamed chunks stay in front of it.
                    chat.messages.get(chat.messages.size() - 1).text = chat.streamBuffer.append(message).toString();
                } else if (status.equalsIgnoreCase("error")) {
                    // An error status in this flow reads no message or reason; the entry is marked
                    // failed and complete, redrawn, and the response ended.
                    chat.messages.get(chat.messages.size() - 1).pending = false;
                    chat.messages.get(chat.messages.size() - 1).spinning = false;
                    chat.messages.get(chat.messages.size() - 1).loading = false;
                    chat.messages.get(chat.messages.size() - 1).failed = true;
                    chat.messages.get(chat.messages.size() - 1).finished = false;
                    chat.messages.get(chat.messages.size() - 1).complete = true;
                    chat.notifyMessageChanged(chat.messages.size() - 1);
                    chat.finishResponse();
                    return;
                } else if (!status.equalsIgnoreCase("in-progress")) {
                    return;
                } else {
                    // The flags are set before timestamp is read; if timestamp is absent, the
                    // catch overwrites them with the failed state. This flow starts no poll.
                    chat.messages.get(chat.messages.size() - 1).pending = true;
                    chat.messages.get(chat.messages.size() - 1).spinning = true;
                    chat.messages.get(chat.messages.size() - 1).loading = true;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).finished = false;
                    chat.messages.get(chat.messages.size() - 1).complete = false;
                    chat.messages.get(chat.messages.size() - 1).timestamp = jsonObject.getString("timestamp");
                }
                chat.notifyMessageChanged(chat.messages.size() - 1);
            } catch (JSONException e) {
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).pending = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).spinning = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).loading = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).failed = true;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).finished = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).complete = true;
                // The catch can rely on a non-empty list because the whole try sits inside the
                // emptiness check above.
                chat.notifyMessageChanged(chat.messages.size() - 1);
                chat.finishResponse();
            }
        } else {
            chat.finishResponse();
        }
    }

    /**
     * Handles type 8 payloads. Only method 7 is acted on. No text is buffered here: on stop, the
     * message field is stored as imageUrl together with imageId on the last entry. Statuses
     * otherwise follow the chat flow, with generateImage and pollImage taking the places of
     * resendMessage and pollChat.
     */
    private void handleMethodEvent(JSONObject jsonObject) {
        ChatActivity chat = activity;
        if (chat.messages != null && chat.messages.size() != 0) {
            try {
                // Payloads whose method is not 7 skip everything, leaving the entry and the
                // response as they were.
                if (jsonObject.getInt("method") == 7) {
                    chat.threadId = jsonObject.getString("threadId");
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("error")) {
                        // message is read only inside the error branch, so the other statuses do
                        // not require it.
                        String message = jsonObject.getString("message");
                        if (message.equalsIgnoreCase("nullThread")) {
                            chat.messages.get(chat.messages.size() - 1).loading = false;
                            chat.messages.get(chat.messages.size() - 1).complete = true;
                            chat.messages.get(chat.messages.size() - 1).failed = false;
                            chat.messages.get(chat.messages.size() - 1).pending = false;
                            chat.messages.get(chat.messages.size() - 1).finished = false;
                            chat.messages.get(chat.messages.size() - 1).spinning = false;
                            chat.notifyMessageChanged(chat.messages.size() - 1);
                            // threadId must be null before generateImage runs, so that the
                            // new request does not send the unusable thread again.
                            chat.threadId = null;
                            chat.generateImage();
                            return;
                        } else {
                            // A non-nullThread error does not return here; it leaves the status
                            // chain and reaches the shared redraw and finishResponse below.
                            chat.messages.get(chat.messages.size() - 1).errorMessage = message;
                            chat.messages.get(chat.messages.size() - 1).loading = false;
                            chat.messages.get(chat.messages.size() - 1).complete = true;
                            chat.messages.get(chat.messages.size() - 1).failed = true;
                            chat.messages.get(chat.messages.size() - 1).finished = false;
                            chat.messages.get(chat.messages.size() - 1).pending = false;
                            chat.messages.get(chat.messages.size() - 1).spinning = false;
                            if (jsonObject.has("reason")) {
                                chat.handleErrorReason(jsonObject.getInt("reason"));
                            }
                        }
                    } else if (status.equalsIgnoreCase("in-progress")) {
                        // in-progress shows the entry as pending, loading and spinning, then calls
                        // pollImage with the threadId stored above; it returns before the shared
                        // finishResponse, so the exchange stays open.
                        String timestamp = jsonObject.getString("timestamp");
                        chat.messages.get(chat.messages.size() - 1).complete = false;
                        chat.messages.get(chat.messages.size() - 1).failed = false;
                        chat.messages.get(chat.messages.size() - 1).loading = true;
                        chat.messages.get(chat.messages.size() - 1).pending = true;
                        chat.messages.get(chat.messages.size() - 1).finished = false;
                        chat.messages.get(chat.messages.size() - 1).spinning = true;
                        chat.messages.get(chat.messages.size() - 1).timestamp = timestamp;
                        chat.notifyMessageChanged(chat.messages.size() - 1);
                        chat.pollImage(chat.threadId);
                        return;
                    } else if (status.equalsIgnoreCase("stop")) {
                        // stop requires both message and imageId; if either is absent, getString
                        // throws before any flag changes and the catch marks the entry failed.
                        String message = jsonObject.getString("message");
                        String imageId = jsonObject.getString("imageId");
                        chat.messages.get(chat.messages.size() - 1).imageUrl = message;
                        chat.messages.get(chat.messages.size() - 1).imageId = imageId;
                        chat.messages.get(chat.messages.size() - 1).pending = false;
                        chat.messages.get(chat.messages.size() - 1).spinning = false;
                        chat.messages.get(chat.messages.size() - 1).failed = false;
                        chat.messages.get(chat.messages.size() - 1).complete = true;
                        chat.messages.get(chat.messages.size() - 1).loading = false;
                        chat.messages.get(chat.messages.size() - 1).finished = true;
                    } else if (status.equalsIgnoreCase("pong")) {
                        // pong and pong-spin redraw and return on their own, so neither reaches
                        // finishResponse.
                        chat.messages.get(chat.messages.size() - 1).spinning = false;
                        chat.messages.get(chat.messages.size() - 1).pending = true;
                        chat.messages.get(chat.messages.size() - 1).complete = false;
                        chat.messages.get(chat.messages.size() - 1).failed = false;
                        chat.messages.get(chat.messages.size() - 1).finished = false;
                        chat.messages.get(chat.messages.size() - 1).loading = false;
                        chat.notifyMessageChanged(chat.messages.size() - 1);
                        return;
                    } else if (status.equalsIgnoreCase("pong-spin")) {
                        String timestamp = jsonObject.getString("timestamp");
                        chat.messages.get(chat.messages.size() - 1).pending = true;
                        chat.messages.get(chat.messages.size() - 1).spinning = true;
                        chat.messages.get(chat.messages.size() - 1).timestamp = timestamp;
                        chat.messages.get(chat.messages.size() - 1).complete = false;
                        chat.messages.get(chat.messages.size() - 1).loading = false;
                        chat.messages.get(chat.messages.size() - 1).finished = false;
                        chat.messages.get(chat.messages.size() - 1).failed = false;
                        chat.notifyMessageChanged(chat.messages.size() - 1);
                        return;
                    } else {
                        // Unknown statuses return without a redraw.
                        return;
                    }
                    // Reached only after stop or a non-nullThread error, and both end the exchange
                    // here.
                    chat.notifyMessageChanged(chat.messages.size() - 1);
                    chat.finishResponse();
                }
            } catch (JSONException e) {
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).pending = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).loading = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).complete = true;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).failed = true;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).finished = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).spinning = false;
                // As in the other flows, a parse failure leaves the entry failed and complete and
                // ends the response.
                chat.notifyMessageChanged(chat.messages.size() - 1);
                chat.finishResponse();
            }
        } else {
            chat.finishResponse();
        }
    }

    /**
     * Handles type 9 payloads, which carry a status but no method. finished and error redraw and
     * end the response, in-progress redraws and leaves it open, and any other status returns
     * untouched. Every path through the try and the catch returns, so the finishResponse at the
     * bottom runs only when messages is null or empty.
     */
    private void handleImageEvent(JSONObject jsonObject) {
        ChatActivity chat = activity;
        if (chat.messages != null && chat.messages.size() != 0) {
            try {
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("finished")) {
                    // message and imageId are both read before any flag, so if either is absent
                    // the catch runs with no partial update.
                    String message = jsonObject.getString("message");
                    String imageId = jsonObject.getString("imageId");
                    chat.messages.get(chat.messages.size() - 1).imageUrl = message;
                    chat.messages.get(chat.messages.size() - 1).imageId = imageId;
                    chat.messages.get(chat.messages.size() - 1).pending = false;
                    chat.messages.get(chat.messages.size() - 1).spinning = false;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).complete = true;
                    chat.messages.get(chat.messages.size() - 1).finished = true;
                    chat.messages.get(chat.messages.size() - 1).loading = false;
                } else if (status.equalsIgnoreCase("error")) {
                    // No text is read for an error here, so errorMessage keeps whatever it held.
                    chat.messages.get(chat.messages.size() - 1).pending = false;
                    chat.messages.get(chat.messages.size() - 1).spinning = false;
                    chat.messages.get(chat.messages.size() - 1).loading = false;
                    chat.messages.get(chat.messages.size() - 1).finished = false;
                    chat.messages.get(chat.messages.size() - 1).complete = true;
                    chat.messages.get(chat.messages.size() - 1).failed = true;
                } else if (status.equalsIgnoreCase("in-progress")) {
                    // in-progress returns before the finishResponse below and starts no poll,
                    // unlike the type 8 flow.
                    String timestamp = jsonObject.getString("timestamp");
                    chat.messages.get(chat.messages.size() - 1).spinning = true;
                    chat.messages.get(chat.messages.size() - 1).pending = true;
                    chat.messages.get(chat.messages.size() - 1).loading = true;
                    chat.messages.get(chat.messages.size() - 1).finished = false;
                    chat.messages.get(chat.messages.size() - 1).complete = false;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).timestamp = timestamp;
                    chat.notifyMessageChanged(chat.messages.size() - 1);
                    return;
                } else {
                    return;
                }
                // Shared by finished and error.
                chat.notifyMessageChanged(chat.messages.size() - 1);
                chat.finishResponse();
                return;
            } catch (JSONException e) {
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).pending = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).spinning = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).loading = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).complete = true;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).finished = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).failed = true;
                chat.notifyMessageChanged(chat.messages.size() - 1);
                chat.finishResponse();
                return;
            }
        }
        chat.finishResponse();
    }

    /**
     * Handles type 10 payloads. Method 100 posts a UI task if the activity is alive, method 7
     * follows the rules of handleStreamResponse with sendImageAnalysisMessage and
     * pollImageAnalysis in place of resendMessage and pollChat, and any other method returns.
     * There is no summarized branch here, so a summarized payload takes the unknown-status return.
     */
    private void handleStreamEvent(JSONObject jsonObject) {
        ChatActivity chat = activity;
        if (chat.messages != null && chat.messages.size() != 0) {
            try {
                int method = jsonObject.getInt("method");
                // Method 100 changes no message flags; it posts UiActionRunnable with code 21 and
                // returns, or does nothing when the activity is gone.
                if (method != 100) {
                    if (method == 7) {
                        // As in the chat flow, threadId is replaced before status is read, and
                        // message is required for every status.
                        chat.threadId = jsonObject.getString("threadId");
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        boolean isError = status.equalsIgnoreCase("error");
                        StringBuilder sb = chat.streamBuffer;
                        // Error text is never appended to streamBuffer.
                        if (!isError) {
                            sb.append(message);
                        }
                        if (jsonObject.has("assistantId")) {
                            chat.messages.get(chat.messages.size() - 1).assistantId = jsonObject.getString("assistantId");
                        }
                        // The null status copies the buffer into text and marks the entry complete
                        // but not finished; the shared redraw below shows it and the response
                        // stays open.
                        if (status.equalsIgnoreCase("null")) {
                            chat.messages.get(chat.messages.size() - 1).loading = false;
                            chat.messages.get(chat.messages.size() - 1).complete = true;
                            chat.messages.get(chat.messages.size() - 1).failed = false;
                            chat.messages.get(chat.messages.size() - 1).pending = false;
                            chat.messages.get(chat.messages.size() - 1).finished = false;
                            chat.messages.get(chat.messages.size() - 1).spinning = false;
                            chat.messages.get(chat.messages.size() - 1).text = sb.toString();
                        } else if (status.equalsIgnoreCase("error")) {
                            String errorText = jsonObject.getString("message");
                            // errorText reads the same message field again. threadId is cleared
                            // before sendImageAnalysisMessage(true) is called, in the same order
                            // as the other nullThread branches.
                            if (errorText.equalsIgnoreCase("nullThread")) {
                                chat.messages.get(chat.messages.size() - 1).loading = false;
                                chat.messages.get(chat.messages.size() - 1).complete = true;
                                chat.messages.get(chat.messages.size() - 1).failed = false;
                                chat.messages.get(chat.messages.size() - 1).pending = false;
                                chat.messages.get(chat.messages.size() - 1).finished = false;
                                chat.messages.get(chat.messages.size() - 1).spinning = false;
                                chat.notifyMessageChanged(chat.messages.size() - 1);
                                chat.threadId = null;
                                chat.sendImageAnalysisMessage(true);
                                return;
                            } else {
                                // The error text goes to errorMessage, the optional reason to
                                // handleErrorReason, and the response is ended; nothing was added
                                // to streamBuffer for this payload.
                                chat.messages.get(chat.messages.size() - 1).errorMessage = jsonObject.getString("message");
                                chat.messages.get(chat.messages.size() - 1).loading = false;
                                chat.messages.get(chat.messages.size() - 1).complete = true;
                                chat.messages.get(chat.messages.size() - 1).failed = true;
                                chat.messages.get(chat.messages.size() - 1).pending = false;
                                chat.messages.get(chat.messages.size() - 1).finished = false;
                                chat.messages.get(chat.messages.size() - 1).spinning = false;
                                if (jsonObject.has("reason")) {
                                    chat.handleErrorReason(jsonObject.getInt("reason"));
                                }
                                chat.notifyMessageChanged(chat.messages.size() - 1);
                                chat.finishResponse();
                                return;
                            }
                        } else if (status.equalsIgnoreCase("in-progress")) {
                            // timestamp is read first, so a payload without it fails before the
                            // spinner appears; pollImageAnalysis then runs with the stored
                            // threadId and the response stays open.
                            String timestamp = jsonObject.getString("timestamp");
                            chat.messages.get(chat.messages.size() - 1).complete = false;
                            chat.messages.get(chat.messages.size() - 1).failed = false;
                            chat.messages.get(chat.messages.size() - 1).loading = true;
                            chat.messages.get(chat.messages.size() - 1).pending = true;
                            chat.messages.get(chat.messages.size() - 1).finished = false;
                            chat.messages.get(chat.messages.size() - 1).spinning = true;
                            chat.messages.get(chat.messages.size() - 1).timestamp = timestamp;
                            chat.notifyMessageChanged(chat.messages.size() - 1);
                            chat.pollImageAnalysis(chat.threadId);
                            return;
                        } else if (status.equalsIgnoreCase("stop")) {
                            // stop writes the buffered text and ends the response but returns
                            // before the shared redraw, so this branch makes no
                            // notifyMessageChanged call.
                            chat.messages.get(chat.messages.size() - 1).pending = false;
                            chat.messages.get(chat.messages.size() - 1).loading = false;
                            chat.messages.get(chat.messages.size() - 1).complete = true;
                            chat.messages.get(chat.messages.size() - 1).failed = false;
                            chat.messages.get(chat.messages.size() - 1).finished = true;
                            chat.messages.get(chat.messages.size() - 1).spinning = false;
                            chat.messages.get(chat.messages.size() - 1).text = sb.toString();
                            chat.finishResponse();
                            return;
                        } else if (status.equalsIgnoreCase("pong-spin")) {
                            // pong-spin and pong only change flags, and pong-spin also stores a
                            // timestamp; both reach the shared redraw below and leave the response
                            // open.
                            String timestamp = jsonObject.getString("timestamp");
                            chat.messages.get(chat.messages.size() - 1).pending = true;
                            chat.messages.get(chat.messages.size() - 1).spinning = true;
                            chat.messages.get(chat.messages.size() - 1).complete = false;
                            chat.messages.get(chat.messages.size() - 1).loading = false;
                            chat.messages.get(chat.messages.size() - 1).finished = false;
                            chat.messages.get(chat.messages.size() - 1).failed = false;
                            chat.messages.get(chat.messages.size() - 1).timestamp = timestamp;
                        } else if (status.equalsIgnoreCase("pong")) {
                            chat.messages.get(chat.messages.size() - 1).pending = true;
                            chat.messages.get(chat.messages.size() - 1).complete = false;
                            chat.messages.get(chat.messages.size() - 1).failed = false;
                            chat.messages.get(chat.messages.size() - 1).loading = false;
                            chat.messages.get(chat.messages.size() - 1).finished = false;
                            chat.messages.get(chat.messages.size() - 1).spinning = false;
                        } else {
                            // Unknown statuses return without a redraw, though their non-error
                            // text was already appended to the buffer.
                            return;
                        }
                    } else {
                        // Method values other than 7 and 100 are ignored.
                        return;
                    }
                } else if (chat.activityRef != null && chat.activityRef.get() != null) {
                    chat.activityRef.get().runOnUiThread(new UiActionRunnable(this, 21));
                    return;
                } else {
                    return;
                }
                // Reached only after the null, pong-spin and pong statuses.
                chat.notifyMessageChanged(chat.messages.size() - 1);
                return;
            } catch (JSONException e) {
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).pending = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).loading = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).complete = true;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).failed = true;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).finished = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).spinning = false;
                chat.notifyMessageChanged(chat.messages.size() - 1);
                chat.finishResponse();
                return;
            }
        }
        // Reached only when messages is null or empty, because every path inside the check
        // returns.
        chat.finishResponse();
    }

    /**
     * Handles socket payloads of every type without its own case in onSuccess, using the same
     * status rules as handleFinishedStatus. finished appends message to streamBuffer, stores an
     * optional assistantId and ends the response; error marks the failure and ends it; in-progress
     * shows the spinner with the timestamp; other statuses return untouched.
     */
    private void handleStatusEvent(JSONObject jsonObject) {
        ChatActivity chat = activity;
        if (chat.messages != null && chat.messages.size() != 0) {
            try {
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("finished")) {
                    // A finished payload needs message, and it is read before any flag, so its
                    // absence sends the entry straight to the failed state in the catch.
                    String message = jsonObject.getString("message");
                    chat.messages.get(chat.messages.size() - 1).complete = true;
                    chat.messages.get(chat.messages.size() - 1).spinning = false;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).loading = false;
                    chat.messages.get(chat.messages.size() - 1).finished = true;
                    chat.messages.get(chat.messages.size() - 1).pending = false;
                    if (jsonObject.has("assistantId")) {
                        chat.messages.get(chat.messages.size() - 1).assistantId = jsonObject.getString("assistantId");
                    }
                    // finishResponse runs before the buffer and message are joined into text; the
                    // notifyMessageChanged after the chain then redraws the finished entry.
                    chat.finishResponse();
                    chat.messages.get(chat.messages.size() - 1).text = chat.streamBuffer.append(message).toString();
                } else if (status.equalsIgnoreCase("error")) {
                    chat.messages.get(chat.messages.size() - 1).pending = false;
                    chat.messages.get(chat.messages.size() - 1).spinning = false;
                    chat.messages.get(chat.messages.size() - 1).loading = false;
                    chat.messages.get(chat.messages.size() - 1).finished = false;
                    chat.messages.get(chat.messages.size() - 1).complete = true;
                    chat.messages.get(chat.messages.size() - 1).failed = true;
                    chat.notifyMessageChanged(chat.messages.size() - 1);
                    chat.finishResponse();
                    return;
                } else if (!status.equalsIgnoreCase("in-progress")) {
                    return;
                } else {
                    // The flags are set before timestamp is read; a payload without timestamp has
                    // them replaced by the failed state in the catch.
                    chat.messages.get(chat.messages.size() - 1).pending = true;
                    chat.messages.get(chat.messages.size() - 1).spinning = true;
                    chat.messages.get(chat.messages.size() - 1).loading = true;
                    chat.messages.get(chat.messages.size() - 1).finished = false;
                    chat.messages.get(chat.messages.size() - 1).complete = false;
                    chat.messages.get(chat.messages.size() - 1).failed = false;
                    chat.messages.get(chat.messages.size() - 1).timestamp = jsonObject.getString("timestamp");
                }
                chat.notifyMessageChanged(chat.messages.size() - 1);
            } catch (JSONException e) {
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).pending = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).spinning = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).loading = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).finished = false;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).complete = true;
                ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).failed = true;
                chat.notifyMessageChanged(chat.messages.size() - 1);
                chat.finishResponse();
            }
        } else {
            chat.finishResponse();
        }
    }

    /**
     * Handles OkHttp responses. Type 0 passes a 200 response to ChatTaskRunnable on the UI thread,
     * type 1 reads a reportId from the body, and any other type reads a products list to set
     * userPlan. In each branch a non-200 code closes the response here.
     */
    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        // body.string() below reads the whole body and closes it, so each response body is read at
        // most once.
        okhttp3.ResponseBody body = response.body();
        int i = type;
        ChatActivity activity = this.activity;
        switch (i) {
            case 0:
                // A non-200 code or a missing activity closes the response here. Otherwise the
                // response is not closed in this method and is handed unread to the posted task.
                if (response.code() != 200 || activity.activityRef == null || activity.activityRef.get() == null) {
                    response.close();
                    return;
                }
                activity.activityRef.get().runOnUiThread(new ChatTaskRunnable(21, this, response));
                return;
            case 1:
                // A failed report call closes the response and, when the activity is still live,
                // posts ReportUiTask with code 2.
                if (response.code() != 200) {
                    response.close();
                    if (activity.activityRef == null || activity.activityRef.get() == null) {
                        return;
                    }
                    activity.activityRef.get().runOnUiThread(new ReportUiTask(this, 2));
                    return;
                }
                try {
                    String bodyText = body.string();
                    // A body that is not valid JSON or lacks reportId throws JSONException, and
                    // the catch posts ReportUiTask with code 1.
                    String reportId = new JSONObject(bodyText).getString("reportId");
                    // Nothing is posted when the activity is gone or finishing; otherwise
                    // ChatTaskRunnable with code 20 receives the reportId.
                    if (activity.activityRef == null || activity.activityRef.get() == null || reportId == null || activity.activityRef.get().isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(new ChatTaskRunnable(20, activity, reportId));
                    return;
                } catch (JSONException e) {
                    if (activity.activityRef == null || activity.activityRef.get() == null) {
                        return;
                    }
                    activity.activityRef.get().runOnUiThread(new ReportUiTask(this, 1));
                    return;
                }
            default:
                // For a plan lookup, a non-200 code closes the response, posts
                // ChatActivityErrorRunnable with code 2 only when prefs hold a userId, and
                // finishes the activity whenever activityRef is still live.
                if (response.code() != 200) {
                    response.close();
                    if (activity.activityRef != null && activity.activityRef.get() != null) {
                        if (activity.prefs != null && activity.prefs.contains("userId")) {
                            activity.activityRef.get().runOnUiThread(new ChatActivityErrorRunnable(this, 2));
                        }
                        activity.finish();
                    }
                    return;
                }
                try {
                    String bodyText = body.string();
                    // Each product is judged by subscriptionId, or by sku when it has no
                    // subscriptionId, with case ignored. Any premium entry wins, then any standard
                    // entry, otherwise the plan is free. For example, one entry with
                    // subscriptionId standard_plan and one with sku premium_lifetime set both
                    // hasStandard and hasPremium, giving "premium"; a single entry with an unknown
                    // sku sets neither and gives "free".
                    JSONArray products = new JSONObject(bodyText).getJSONArray("products");
                    if (products.length() != 0) {
                        boolean hasStandard = false;
                        boolean hasPremium = false;
                        for (int index = 0; index < products.length(); index++) {
                            JSONObject product = products.getJSONObject(index);
                            // An entry with both fields is judged only by subscriptionId, and an
                            // entry with neither field is skipped.
                            if (product.has("subscriptionId")) {
                                String subscriptionId = product.getString("subscriptionId");
                                if ("standard_plan".equalsIgnoreCase(subscriptionId)) {
                                    hasStandard = true;
                                } else if ("premium_plan".equalsIgnoreCase(subscriptionId)) {
                                    hasPremium = true;
                                }
                            } else if (product.has("sku")) {
                                String sku = product.getString("sku");
                                if ("standard_lifetime".equalsIgnoreCase(sku)) {
                                    hasStandard = true;
                                } else if ("premium_lifetime".equalsIgnoreCase(sku)) {
                                    hasPremium = true;
                                }
                            }
                        }
                        if (hasPremium) {
                            activity.userPlan = "premium";
                        } else if (!hasStandard) {
                            activity.userPlan = "free";
                        } else {
                            activity.userPlan = "standard";
                        }
                    } else {
                        // An empty products array gives "free" without looping.
                        activity.userPlan = "free";
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed leaves userPlan unchanged and posts
                    // ChatActivityErrorRunnable with code 0; the method then continues, hiding
                    // progress and checking the extras.
                    if (activity.activityRef != null && activity.activityRef.get() != null) {
                        activity.activityRef.get().runOnUiThread(new ChatActivityErrorRunnable(this, 0));
                    }
                }
                // Reached after both a parsed body and a parse failure, so progress is hidden
                // either way.
                activity.showProgress(false);
                // When hasExtrasFlag is set and launchExtras is non-null,
                // ChatActivityErrorRunnable with code 1 is posted after userPlan has been decided.
                if (activity.hasExtrasFlag && activity.launchExtras != null) {
                    if (activity.activityRef == null || activity.activityRef.get() == null) {
                        return;
                    }
                    activity.activityRef.get().runOnUiThread(new ChatActivityErrorRunnable(this, 1));
                    return;
                }
                return;
        }
    }

    /**
     * Handles OkHttp failures, where there is no response to close. Type 0 posts UiActionRunnable
     * with code 19, type 1 posts ReportUiTask with code 0, and any other type hides progress and
     * posts ChatActivityErrorRunnable with code 3.
     */
    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        int i = type;
        ChatActivity activity = this.activity;
        switch (i) {
            case 0:
                // When the call is canceled, or there is no message to update, no UI task is posted.
                if (call.isCanceled() || activity.messages == null || activity.messages.size() <= 0) {
                    return;
                }
                if (activity.activityRef == null || activity.activityRef.get() == null) {
                    return;
                }
                activity.activityRef.get().runOnUiThread(new UiActionRunnable(this, 19));
                return;
            case 1:
                // Type 1 posts through the ChatActivity itself, with no check of activityRef or of
                // the messages list.
                activity.runOnUiThread(new ReportUiTask(this, 0));
                return;
            default:
                // showProgress(false) runs even when activityRef is gone; only the error task
                // depends on a live activity.
                activity.showProgress(false);
                if (activity.activityRef == null || activity.activityRef.get() == null) {
                    return;
                }
                activity.activityRef.get().runOnUiThread(new ChatActivityErrorRunnable(this, 3));
                return;
        }
    }

    /**
     * Handles socket errors, and both switch branches run the same steps. With no messages the
     * response is ended. With a null error string nothing happens and the response stays open.
     * Otherwise the last entry stops loading and pending, and it is marked failed only if it was
     * not already complete; spinning is not changed.
     */
    @Override
    public void onError(String error) {
        int i = type;
        ChatActivity activity = this.activity;
        switch (i) {
            case 5:
                if (activity.messages == null || activity.messages.size() == 0) {
                    activity.finishResponse();
                    return;
                }
                if (error == null) {
                    return;
                }
                ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).loading = false;
                ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).pending = false;
                ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).finished = false;
                // failed is set to the opposite of complete: an entry already marked complete, for
                // example after a stop status, stays shown as a success, while one still streaming
                // becomes failed. Either way it is redrawn and the response is ended.
                if (((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).complete) {
                    ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).failed = false;
                } else {
                    ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).failed = true;
                }
                activity.notifyMessageChanged(activity.messages.size() - 1);
                activity.finishResponse();
                return;
            default:
                // The default branch repeats the type 5 steps.
                if (activity.messages == null || activity.messages.size() == 0) {
                    activity.finishResponse();
                    return;
                }
                if (error == null) {
                    return;
                }
                ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).loading = false;
                ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).pending = false;
                ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).finished = false;
                if (((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).complete) {
                    ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).failed = false;
                } else {
                    ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).failed = true;
                }
                activity.notifyMessageChanged(activity.messages.size() - 1);
                activity.finishResponse();
                return;
        }
    }

    /**
     * Handles toolbar clicks, and only topChatAppBarDelete is consumed. It finishes the running
     * activity and starts a new instance of the same class from an intent that carries no extras.
     * Any other item, or a missing activity, returns false, leaving the click unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        ChatActivity activity = this.activity;
        if (activity.activityRef == null || activity.activityRef.get() == null || menuItem.getItemId() != R.id.topChatAppBarDelete) {
            return false;
        }
        Activity currentActivity = activity.activityRef.get();
        Intent intent = new Intent(currentActivity, currentActivity.getClass());
        currentActivity.finish();
        currentActivity.startActivity(intent);
        return true;
    }

    /**
     * Dispatches socket success payloads by type: 0 posts the raw payload to a UI task, 1 handles
     * audio and voice results, 2 and 3 handle chat replies, 7 to 10 go to the helper methods
     * above, and any other value goes to handleStatusEvent. For every type except 0, the payload
     * must be a JSONObject.
     */
    @Override
    public void onSuccess(Object jsonObject) {
        int i = type;
        ChatActivity chat = activity;
        switch (i) {
            case 0:
                if (chat.activityRef != null && chat.activityRef.get() != null) {
                    // Type 0 passes the payload on without reading or casting it.
                    chat.activityRef.get().runOnUiThread(new ChatTaskRunnable(22, this, jsonObject));
                    return;
                } else {
                    return;
                }
            case 1:
                try {
                    JSONObject response = (JSONObject) jsonObject;
                    String status = response.getString("status");
                    // finished without url: if audio is playing, it is stopped, AudioUiTask with
                    // code 0 is posted and the method returns without finishResponse; otherwise
                    // the last entry is marked failed and control falls through to the
                    // finishResponse after the chain.
                    if (status.equalsIgnoreCase("finished")) {
                        if (!response.has("url")) {
                            if (chat.adapter != null && chat.adapter.isPlaying) {
                                chat.adapter.stopAudio(chat.adapter.currentHolder);
                                if (chat.activityRef != null && chat.activityRef.get() != null) {
                                    chat.activityRef.get().runOnUiThread(new AudioUiTask(this, 0));
                                }
                                return;
                            } else if (chat.messages != null && chat.messages.size() > 0) {
                                chat.messages.get(chat.messages.size() - 1).pending = false;
                                chat.messages.get(chat.messages.size() - 1).loading = false;
                                chat.messages.get(chat.messages.size() - 1).complete = true;
                                chat.messages.get(chat.messages.size() - 1).failed = true;
                                chat.notifyMessageChanged(chat.messages.size() - 1);
                            }
                        } else {
                            // url is read before the branch; only the playAudio branch below uses
                            // it.
                            String url = response.getString("url");
                            // This branch runs when there is no adapter or it is not playing; the
                            // else branch runs only with a non-null adapter whose isPlaying is
                            // true.
                            if (chat.adapter == null || !chat.adapter.isPlaying) {
                                if (response.has("message")) {
                                    // Once message is present, assistantId, voice and model are
                                    // also required, and any absent one throws into the catch. The
                                    // text becomes the buffer plus message, as on the other
                                    // finished paths.
                                    String message = response.getString("message");
                                    String assistantId = response.getString("assistantId");
                                    String voice = response.getString("voice");
                                    String model = response.getString("model");
                                    if (chat.messages != null && chat.messages.size() > 0) {
                                        chat.messages.get(chat.messages.size() - 1).assistantId = assistantId;
                                        chat.messages.get(chat.messages.size() - 1).complete = true;
                                        chat.messages.get(chat.messages.size() - 1).spinning = false;
                                        chat.messages.get(chat.messages.size() - 1).failed = false;
                                        chat.messages.get(chat.messages.size() - 1).loading = false;
                                        chat.messages.get(chat.messages.size() - 1).pending = false;
                                        chat.messages.get(chat.messages.size() - 1).voice = voice;
                                        chat.messages.get(chat.messages.size() - 1).model = model;
                                        chat.messages.get(chat.messages.size() - 1).text = chat.streamBuffer.append(message).toString();
                                    } else {
                                        chat.finishResponse();
                                        return;
                                    }
                                } else if (chat.messages != null && chat.messages.size() > 0) {
                                    // A url without message marks the entry failed, then it is
                                    // redrawn and the response ended.
                                    chat.messages.get(chat.messages.size() - 1).pending = false;
                                    chat.messages.get(chat.messages.size() - 1).loading = false;
                                    chat.messages.get(chat.messages.size() - 1).complete = true;
                                    chat.messages.get(chat.messages.size() - 1).failed = true;
                                } else {
                                    chat.finishResponse();
                                    return;
                                }
                                chat.notifyMessageChanged(chat.messages.size() - 1);
                                chat.finishResponse();
                                return;
                            } else {
                                // The adapter's currentHolder may be null; the posted UI update is
                                // then skipped, but playAudio still receives it. This path returns
                                // without finishResponse.
                                EntityMessageViewHolder controls = chat.adapter.currentHolder;
                                if (controls != null && chat.activityRef != null && chat.activityRef.get() != null) {
                                    chat.activityRef.get().runOnUiThread(new UiStateUpdater(controls, 0));
                                }
                                chat.adapter.playAudio(url, controls);
                                return;
                            }
                        }
                    } else if (status.equalsIgnoreCase("error")) {
                        // Same pattern as the missing-url case: a playing adapter is stopped and
                        // AudioUiTask with code 1 is posted, or else the entry is marked failed
                        // and control falls through to finishResponse.
                        if (chat.adapter != null && chat.adapter.isPlaying) {
                            chat.adapter.stopAudio(chat.adapter.currentHolder);
                            if (chat.activityRef != null && chat.activityRef.get() != null) {
                                chat.activityRef.get().runOnUiThread(new AudioUiTask(this, 1));
                            }
                            return;
                        } else if (chat.messages != null && chat.messages.size() > 0) {
                            chat.messages.get(chat.messages.size() - 1).pending = false;
                            chat.messages.get(chat.messages.size() - 1).loading = false;
                            chat.messages.get(chat.messages.size() - 1).complete = true;
                            chat.messages.get(chat.messages.size() - 1).failed = true;
                            chat.notifyMessageChanged(chat.messages.size() - 1);
                        }
                    } else if (status.equalsIgnoreCase("in-progress") && chat.adapter != null) {
                        // in-progress reaches here only with a non-null adapter. While audio plays
                        // the payload is ignored; otherwise the entry shows the spinner and
                        // timestamp, and a missing timestamp throws after the flags are set.
                        // Either way the response stays open.
                        if (chat.adapter.isPlaying) {
                            return;
                        }
                        if (chat.messages != null && chat.messages.size() > 0) {
                            chat.messages.get(chat.messages.size() - 1).pending = true;
                            chat.messages.get(chat.messages.size() - 1).spinning = true;
                            chat.messages.get(chat.messages.size() - 1).loading = true;
                            chat.messages.get(chat.messages.size() - 1).complete = false;
                            chat.messages.get(chat.messages.size() - 1).failed = false;
                            chat.messages.get(chat.messages.size() - 1).timestamp = response.getString("timestamp");
                            chat.notifyMessageChanged(chat.messages.size() - 1);
                        }
                        return;
                    } else {
                        // Any other status, and in-progress with no adapter, return untouched.
                        return;
                    }
                    // Reached after the finished-without-url and error cases that did not stop
                    // audio.
                    chat.finishResponse();
                    return;
                } catch (JSONException e) {
                    // A parse failure stops playing audio and posts AudioUiTask with code 2,
                    // without ending the response; otherwise it fails the last entry, if there is
                    // one, and ends the response.
                    if (chat.adapter != null && chat.adapter.isPlaying) {
                        chat.adapter.stopAudio(chat.adapter.currentHolder);
                        if (chat.activityRef != null && chat.activityRef.get() != null) {
                            chat.activityRef.get().runOnUiThread(new AudioUiTask(this, 2));
                        }
                    } else {
                        if (chat.messages != null && chat.messages.size() > 0) {
                            ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).pending = false;
                            ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).loading = false;
                            ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).complete = true;
                            ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).failed = true;
                            chat.notifyMessageChanged(chat.messages.size() - 1);
                        }
                        chat.finishResponse();
                    }
                    return;
                }
            case 2:
                handleStreamResponse((JSONObject) jsonObject);
                return;
            case 3:
                // The list is checked once before parsing. assistantId is stored before the status
                // is tested, so even an error payload updates it, but only after status itself was
                // read without error.
                if (chat.messages == null || chat.messages.size() == 0) {
                    chat.finishResponse();
                    return;
                }
                try {
                    JSONObject response = (JSONObject) jsonObject;
                    String status = response.getString("status");
                    if (response.has("assistantId")) {
                        chat.messages.get(chat.messages.size() - 1).assistantId = response.getString("assistantId");
                    }
                    // finished sets the flags and ends the response, then writes the buffer plus
                    // message into text and redraws.
                    if (status.equalsIgnoreCase("finished")) {
                        String message = response.getString("message");
                        chat.messages.get(chat.messages.size() - 1).finished = true;
                        chat.messages.get(chat.messages.size() - 1).complete = true;
                        chat.messages.get(chat.messages.size() - 1).spinning = false;
                        chat.messages.get(chat.messages.size() - 1).failed = false;
                        chat.messages.get(chat.messages.size() - 1).loading = false;
                        chat.messages.get(chat.messages.size() - 1).pending = false;
                        chat.finishResponse();
                        chat.messages.get(chat.messages.size() - 1).text = chat.streamBuffer.append(message).toString();
                        chat.notifyMessageChanged(chat.messages.size() - 1);
                        return;
                    } else if (status.equalsIgnoreCase("error")) {
                        chat.messages.get(chat.messages.size() - 1).loading = false;
                        chat.messages.get(chat.messages.size() - 1).spinning = false;
                        chat.messages.get(chat.messages.size() - 1).failed = true;
                        chat.messages.get(chat.messages.size() - 1).complete = true;
                        chat.messages.get(chat.messages.size() - 1).finished = false;
                        chat.messages.get(chat.messages.size() - 1).pending = false;
                        chat.notifyMessageChanged(chat.messages.size() - 1);
                        chat.finishResponse();
                        return;
                    } else if (!status.equalsIgnoreCase("in-progress")) {
                        return;
                    } else {
                        // Unlike types 7 and the default, in-progress here clears pending while
                        // setting spinning and loading; timestamp is read first, so a payload
                        // without it skips every flag change.
                        String timestamp = response.getString("timestamp");
                        chat.messages.get(chat.messages.size() - 1).pending = false;
                        chat.messages.get(chat.messages.size() - 1).spinning = true;
                        chat.messages.get(chat.messages.size() - 1).loading = true;
                        chat.messages.get(chat.messages.size() - 1).failed = false;
                        chat.messages.get(chat.messages.size() - 1).finished = false;
                        chat.messages.get(chat.messages.size() - 1).complete = false;
                        chat.messages.get(chat.messages.size() - 1).timestamp = timestamp;
                        chat.notifyMessageChanged(chat.messages.size() - 1);
                        return;
                    }
                } catch (JSONException e) {
                    // A type 3 parse failure marks the message failed and complete, clears the rest,
                    // and then ends the response.
                    if (chat.messages != null && chat.messages.size() != 0) {
                        ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).loading = false;
                        ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).spinning = false;
                        ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).failed = true;
                        ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).complete = true;
                        ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).finished = false;
                        ((ChatMessage) Helpers.getFromEnd(chat.messages, 1)).pending = false;
                        chat.notifyMessageChanged(chat.messages.size() - 1);
                    }
                    chat.finishResponse();
                    return;
                }
            case 7:
                handleFinishedStatus((JSONObject) jsonObject);
                return;
            case 8:
                handleMethodEvent((JSONObject) jsonObject);
                return;
            case 9:
                handleImageEvent((JSONObject) jsonObject);
                return;
            case 10:
                handleStreamEvent((JSONObject) jsonObject);
                return;
            default:
                // Every other type value, including 4, 5 and 6, is handled as a plain status
                // payload.
                handleStatusEvent((JSONObject) jsonObject);
                return;
        }
    }
}
