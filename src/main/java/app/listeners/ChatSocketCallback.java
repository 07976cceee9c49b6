/*
 * Applies socket outcomes to the last entry of a ChatActivity's messages list. Most branches set
 * that message's loading, pending, spinning, complete, failed and finished flags, redraw it at
 * index size() - 1, and call finishResponse when the outcome is final. The handler keeps no state
 * beyond the activity and the mode. Everything it reads or writes lives on the activity: messages,
 * streamBuffer, threadId, fileUuid and the adapter. Statuses that are not final call back into the
 * activity through pollTextAnalysis or sendDocumentMessage, which keeps the exchange open instead
 * of ending it.
 */
package app.listeners;

import android.app.Activity;

import java.lang.ref.Reference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.socket.ErrorCallback;
import app.chat.socket.SuccessCallback;
import store.dynamicapps.aimaven.ChatActivity;
import util.Helpers;

/**
 * The socket callbacks of ChatActivity's requests. In most flows this is the error callback, which
 * marks the reply failed and ends the response; for the document question (mode 4) and the
 * document status poll (mode 5) it is the success callback and ChatResponseHandler takes the errors.
 * <p>
 * One handler object serves both socket callbacks, and the mode fixed at construction picks the
 * branch in each. onSuccess gives mode 4 its own branch and treats every other mode alike, while
 * onError has separate branches for modes 0 to 3 and 6 to 10, with all other modes sharing the
 * default branch.
 */
public final class ChatSocketCallback implements ErrorCallback, SuccessCallback {
    /**
     * Final, so one handler serves one flow for its whole life and a different flow needs a new
     * instance. Values outside 0 to 10 fall into the default branch of both switches.
     */
    public final int mode;
    /**
     * A strong reference to the activity, whose fields are read and written directly. The activity
     * stays reachable for as long as the socket layer holds this handler.
     */
    public final ChatActivity activity;

    /**
     * Stores both arguments unchecked. A null activity is not caught here; it surfaces as a
     * NullPointerException once a branch reads one of its fields.
     */
    public ChatSocketCallback(ChatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Receives the socket layer's error text, which may be null. Apart from mode 1, each branch
     * acts only on the newest message and then closes the response, with the null and empty-list
     * cases handled differently per mode.
     */
    @Override
    public final void onError(String error) {
        ChatActivity chatActivity = this.activity;
        switch (this.mode) {
            // Mode 0 ignores the error text entirely, so a null string marks the message failed
            // just as a non-null one does. It also sets failed without looking at complete, unlike
            // the later modes.
            case 0:
                // Mode 0 is the only error branch that returns on an empty list without calling
                // finishResponse. The other modes still finish the response when the list is
                // empty.
                if (chatActivity.messages == null || chatActivity.messages.size() <= 0) {
                    return;
                }
                ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).loading = false;
                ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).complete = true;
                ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = true;
                ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).pending = false;
                ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).spinning = false;
                ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).finished = false;
                // The flags are set before notifyMessageChanged so the redraw shows the failed state.
                // After that, finishResponse closes the response.
                chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                chatActivity.finishResponse();
                return;
            // Mode 1 changes no message flags and never calls finishResponse. Its only effect is
            // on audio playback.
            case 1:
                if (error != null) {
                    ChatMessageAdapter adapter = chatActivity.adapter;
                    // The isPlaying check gates everything, so an error that arrives while no
                    // audio plays is ignored completely.
                    if (adapter != null && adapter.isPlaying) {
                        adapter.stopAudio(adapter.currentHolder);
                        // The runnable, built with this handler and the code 20, is posted through
                        // the Activity held in activityRef. A missing or cleared reference skips
                        // that UI step, but the audio has already been stopped above.
                        Reference ref = chatActivity.activityRef;
                        if (ref != null && ref.get() != null)
                            ((Activity) chatActivity.activityRef.get()).runOnUiThread(new UiActionRunnable(this, 20));
                    }
                }
                return;
            // In mode 2 a null error string does nothing at all, not even finishResponse. A
            // non-null string finishes the response even when the list is empty.
            case 2:
                if (error != null) {
                    if (chatActivity.messages != null && chatActivity.messages.size() != 0) {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).loading = false;
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).pending = false;
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).finished = false;
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).spinning = false;
                        // failed is derived from complete. For example, complete true leaves
                        // failed false, so a reply that had already finished is not flagged by a
                        // late error. complete false makes failed true.
                        if (((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).complete) {
                            ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = false;
                        } else {
                            ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = true;
                        }
                        chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                    }
                    chatActivity.finishResponse();
                }
                return;
            // In modes 3, 6, 7, 8, 9, 10 and the default, a null string with a non-empty list
            // returns early without finishResponse. With an empty list, finishResponse is called
            // whatever the string is.
            case 3:
                // Mode 3 clears loading, finished and pending but leaves spinning as it was. Modes
                // 7 and 9 do the same, while modes 2, 6, 8, 10 and the default also clear
                // spinning.
                if (chatActivity.messages != null && chatActivity.messages.size() != 0) {
                    // Returning here skips finishResponse, so the response stays open and the last
                    // message keeps all of its current flags.
                    if (error == null)
                        return;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).loading = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).finished = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).pending = false;
                    // Same rule as mode 2: failed becomes the opposite of complete.
                    if (((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).complete) {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = false;
                    } else {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = true;
                    }
                    chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                }
                chatActivity.finishResponse();
                return;
            // Mode 6 clears all four of loading, pending, finished and spinning before applying
            // the complete-based failed rule.
            case 6:
                if (chatActivity.messages != null && chatActivity.messages.size() != 0) {
                    if (error == null)
                        return;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).loading = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).pending = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).finished = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).spinning = false;
                    if (((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).complete) {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = false;
                    } else {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = true;
                    }
                    chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                }
                chatActivity.finishResponse();
                return;
            // Mode 7 matches mode 3 step for step, including leaving spinning unchanged.
            case 7:
                if (chatActivity.messages != null && chatActivity.messages.size() != 0) {
                    if (error == null)
                        return;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).loading = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).finished = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).pending = false;
                    if (((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).complete) {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = false;
                    } else {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = true;
                    }
                    chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                }
                chatActivity.finishResponse();
                return;
            // Mode 8 matches mode 6, clearing spinning along with the other three flags.
            case 8:
                if (chatActivity.messages != null && chatActivity.messages.size() != 0) {
                    if (error == null)
                        return;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).loading = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).pending = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).finished = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).spinning = false;
                    if (((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).complete) {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = false;
                    } else {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = true;
                    }
                    chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                }
                chatActivity.finishResponse();
                return;
            // Mode 9 matches mode 3 and keeps spinning as it was.
            case 9:
                if (chatActivity.messages != null && chatActivity.messages.size() != 0) {
                    if (error == null)
                        return;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).loading = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).finished = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).pending = false;
                    if (((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).complete) {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = false;
                    } else {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = true;
                    }
                    chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                }
                chatActivity.finishResponse();
                return;
            // Mode 10 matches mode 6 exactly.
            case 10:
                if (chatActivity.messages != null && chatActivity.messages.size() != 0) {
                    if (error == null)
                        return;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).loading = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).pending = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).finished = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).spinning = false;
                    if (((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).complete) {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = false;
                    } else {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = true;
                    }
                    chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                }
                chatActivity.finishResponse();
                return;
            // Any mode not listed ends up here, including 4, 5 and any negative or larger value.
            // Like mode 6, it clears spinning along with the other three flags.
            default:
                if (chatActivity.messages != null && chatActivity.messages.size() != 0) {
                    if (error == null)
                        return;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).loading = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).spinning = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).finished = false;
                    ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).pending = false;
                    if (((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).complete) {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = false;
                    } else {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = true;
                    }
                    chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                }
                // For a null or empty list, this call is the only effect the error has.
                chatActivity.finishResponse();
                return;
        }
    }

    /**
     * The payload must be a JSONObject. The casts sit inside the try blocks, but a
     * ClassCastException is not a JSONException, so it is not caught and propagates out of this
     * method.
     */
    @Override
    public final void onSuccess(Object payload) {
        ChatActivity chatActivity = this.activity;
        switch (this.mode) {
            // Mode 4 dispatches first on the integer "method" and, for method 7, on the string
            // "status". Status comparisons ignore case, so "Stop" and "STOP" take the same branch.
            case 4:
                if (chatActivity.messages != null && chatActivity.messages.size() != 0) {
                    try {
                        JSONObject jsonObject = (JSONObject) payload;
                        // A missing or non-integer "method" throws JSONException into the catch
                        // below, which marks the message failed and ends the response.
                        int method = jsonObject.getInt("method");
                        // Only methods 100, 7 and 6 act. Any other value returns at the method !=
                        // 6 check with no redraw and no finishResponse.
                        if (method == 100) {
                            // Method 100 only records the file id. The last message is then
                            // redrawn at the shared notifyMessageChanged below, with no flag changes.
                            chatActivity.fileUuid = jsonObject.getString("fileUuid");
                        } else if (method == 7) {
                            // threadId is overwritten on every method-7 payload before status is
                            // read. A missing threadId or status throws into the catch before the
                            // buffer or any flag changes.
                            chatActivity.threadId = jsonObject.getString("threadId");
                            String status = jsonObject.getString("status");
                            // Every status other than error appends its chunk here, including
                            // unknown statuses that return further down without a redraw.
                            // optString yields an empty string when "message" is absent, so
                            // nothing is added. Example: with the buffer at "Hel" and a "null"
                            // payload carrying "lo", the text set below becomes "Hello".
                            if (!status.equalsIgnoreCase("error"))
                                chatActivity.streamBuffer.append(jsonObject.optString("message"));
                            // Written only when present, so an assistantId stored earlier on the
                            // same message survives later payloads that omit it.
                            if (jsonObject.has("assistantId"))
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).assistantId = jsonObject.getString("assistantId");
                            // The literal status text "null" marks the end of the reply. The
                            // accumulated builder text becomes the message text, and the shared
                            // notifyMessageChanged redraws it.
                            if (status.equalsIgnoreCase("null")) {
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).pending = false;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).spinning = false;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).complete = true;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).loading = false;
                                ((ChatMessage) chatActivity.messages.get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFailed(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFinished(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setText(ChatActivity.getStreamBuffer(chatActivity).toString());
                            } else if (status.equalsIgnoreCase("error")) {
                                // getString requires "message" on an error payload. Without it the
                                // catch runs, marking the message failed and finishing the
                                // response without setting errorMessage.
                                String message = jsonObject.getString("message");
                                // "nullThread" is not shown as an error. The pending request is
                                // cleared and the request is retried, and finishResponse is not
                                // called because the retry continues the response.
                                if (message.equalsIgnoreCase("nullThread")) {
                                    ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).spinning = false;
                                    ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).loading = false;
                                    ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).complete = true;
                                    ((ChatMessage) chatActivity.messages.get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFailed(false);
                                    ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setPending(false);
                                    ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFinished(false);
                                    // The nullThread path redraws here itself, because the return
                                    // below skips the shared redraw.
                                    chatActivity.notifyMessageChanged(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1);
                                    // threadId is cleared before the resend, so anything the
                                    // resend reads from threadId sees null rather than the old id.
                                    ChatActivity.setThreadId(chatActivity, null);
                                    chatActivity.sendDocumentMessage(false, true);
                                    return;
                                }
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).errorMessage = message;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).spinning = false;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).loading = false;
                                ((ChatMessage) chatActivity.messages.get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setComplete(true);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFailed(true);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setPending(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFinished(false);
                                // The numeric reason, when present, reaches the activity before
                                // the redraw. A non-integer reason makes getInt throw into the
                                // catch, which marks the message failed and calls finishResponse
                                // there instead of at the line below.
                                if (jsonObject.has("reason"))
                                    chatActivity.handleErrorReason(jsonObject.getInt("reason"));
                                chatActivity.notifyMessageChanged(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1);
                                chatActivity.finishResponse();
                                return;
                            } else if (status.equalsIgnoreCase("in-progress")) {
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).pending = false;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).failed = false;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).loading = true;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).setComplete(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setSpinning(true);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFinished(false);
                                // timestamp is read after the flags change. If it is missing, the
                                // catch overwrites loading and spinning, marks the message failed
                                // and complete, and closes the response.
                                String timestamp = jsonObject.getString("timestamp");
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setTimestamp(timestamp);
                                chatActivity.notifyMessageChanged(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1);
                                // Keeps the exchange open by polling with the threadId this same
                                // payload just stored. No finishResponse is called on this path.
                                chatActivity.pollTextAnalysis(ChatActivity.getThreadId(chatActivity));
                                return;
                            } else if (status.equalsIgnoreCase("summarized")) {
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).pending = false;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).complete = false;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).loading = true;
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFailed(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFinished(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setSpinning(false);
                                chatActivity.notifyMessageChanged(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1);
                                // After summarized, the document request is sent again with the
                                // arguments (true, false) instead of polling, and the response
                                // stays open.
                                chatActivity.sendDocumentMessage(true, false);
                                return;
                            } else if (status.equalsIgnoreCase("stop")) {
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).pending = false;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).complete = true;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).setLoading(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFailed(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setSpinning(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setText(ChatActivity.getStreamBuffer(chatActivity).toString());
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFinished(true);
                                // Unlike "null", "stop" sets finished true and ends the response
                                // here. "null" sets the final text but does not call
                                // finishResponse.
                                chatActivity.notifyMessageChanged(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1);
                                chatActivity.finishResponse();
                                return;
                            } else if (status.equalsIgnoreCase("pong")) {
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).pending = true;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).spinning = false;
                                ((ChatMessage) chatActivity.messages.get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setComplete(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setLoading(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFailed(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).finished = false;
                            } else {
                                // Any status not handled above returns here with no redraw,
                                // although its message chunk was already appended to streamBuffer
                                // at the top.
                                if (!status.equalsIgnoreCase("pong-spin"))
                                    return;
                                // pong-spin differs from pong only in setting spinning true and
                                // requiring a timestamp. Both fall through to the shared redraw
                                // below.
                                String timestamp = jsonObject.getString("timestamp");
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).pending = true;
                                ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).setSpinning(true);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setComplete(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setLoading(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFailed(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setFinished(false);
                                ((ChatMessage) ChatActivity.getMessages(chatActivity).get(((ArrayList) ChatActivity.getMessages(chatActivity)).size() - 1)).setTimestamp(timestamp);
                            }
                        } else {
                            // Method 6 only marks the message as waiting. The shared notifyMessageChanged
                            // below redraws it.
                            if (method != 6)
                                return;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).pending = true;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).spinning = false;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).finished = false;
                        }
                        // The shared redraw for method 100, method 6 and the method-7 statuses
                        // "null", "pong" and "pong-spin". None of these paths calls
                        // finishResponse.
                        chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                    } catch (JSONException e) {
                        // The catch marks the message failed however far parsing got. It
                        // overwrites flags set before the failing read, such as loading = true
                        // from in-progress when its timestamp is missing.
                        if (chatActivity.messages != null && chatActivity.messages.size() != 0) {
                            ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).pending = false;
                            ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = true;
                            ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).complete = true;
                            ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).loading = false;
                            ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).spinning = false;
                            ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).finished = false;
                            // Here finishResponse runs before the redraw, the reverse of the order
                            // used in the other branches.
                            chatActivity.finishResponse();
                            chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                        }
                    }
                } else {
                    // With a null or empty list the payload is not parsed at all, and the response
                    // is simply closed.
                    chatActivity.finishResponse();
                }
                return;
            // Every mode other than 4, including 5, expects a payload carrying only a status.
            // "finished", "error" and "in-progress" act on it; any other status returns untouched.
            default:
                // Captured before finishResponse() so the appended text goes to this builder
                StringBuilder responseBuilder = chatActivity.streamBuffer;
                // With an empty list, none of the parsing below runs and the response ends at the
                // finishResponse at the bottom.
                if (chatActivity.messages != null && chatActivity.messages.size() != 0) {
                    try {
                        // A missing status throws into the catch before assistantId is looked at,
                        // so a payload without a status stores no assistantId.
                        JSONObject jsonObject = (JSONObject) payload;
                        String status = jsonObject.getString("status");
                        if (jsonObject.has("assistantId"))
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).assistantId = jsonObject.getString("assistantId");
                        // A finished status closes the response first and then appends the final
                        // chunk to the builder captured above. The combined text is redrawn by the
                        // notifyMessageChanged after the branches.
                        if (status.equalsIgnoreCase("finished")) {
                            // message is read before any flag changes, so a finished payload
                            // without it takes the parse-failure path and no flags are marked
                            // finished.
                            String message = jsonObject.getString("message");
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).complete = true;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).finished = true;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).spinning = false;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).failed = false;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).loading = false;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).pending = false;
                            chatActivity.finishResponse();
                            // Example: with the builder holding "Hello" and a final chunk "
                            // world", the text becomes "Hello world". In-progress payloads here
                            // add nothing to the builder, so the text is whatever the builder
                            // already held plus this last chunk.
                            StringBuilder builder = responseBuilder.append(message);
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).text = builder.toString();
                        } else if (status.equalsIgnoreCase("error")) {
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).pending = false;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).loading = false;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).complete = true;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).failed = true;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).finished = false;
                            // An error status redraws before it ends the response, and it leaves
                            // spinning as it was.
                            chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                            chatActivity.finishResponse();
                            return;
                        } else {
                            // Unknown statuses return with no redraw and no finishResponse, so the
                            // message keeps its earlier flags and the response stays open.
                            if (!status.equalsIgnoreCase("in-progress"))
                                return;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).pending = true;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).spinning = true;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).loading = true;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).complete = false;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).finished = false;
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).failed = false;
                            // An in-progress payload must carry a timestamp. Without one, the
                            // catch marks the message failed and the response is closed at the
                            // bottom.
                            String timestamp = jsonObject.getString("timestamp");
                            ((ChatMessage) chatActivity.messages.get(chatActivity.messages.size() - 1)).timestamp = timestamp;
                        }
                        chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                        // A successful parse never reaches the finishResponse at the bottom.
                        // "finished" has already called it, and "in-progress" keeps the response
                        // open.
                        return;
                    } catch (JSONException e) {
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).complete = true;
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).spinning = false;
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).loading = false;
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).failed = true;
                        ((ChatMessage) Helpers.getFromEnd(chatActivity.messages, 1)).finished = false;
                        // After a parse failure, control falls through to the finishResponse
                        // below, so the response is always closed.
                        chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                    }
                }
                chatActivity.finishResponse();
                return;
        }
    }
}
