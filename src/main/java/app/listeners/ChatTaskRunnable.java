/*
 * Runs one of many small jobs for the chat and attach-file screens, picked by the kind given to
 * the constructor. target and payload are cast to whatever that kind expects, so a mismatched pair
 * fails with ClassCastException. Kind 22 applies a streamed status update to the last chat
 * message, and kind 21 appends messages parsed from a JSON history response. Kinds 15, 18 and 19
 * read a picked file's name and size to accept or refuse it, and kind 16 makes a blocking HTTP
 * call whose body comes back to the UI thread as a new kind 17 instance. The remaining kinds show
 * a report dialog, move a message's progress indicator, copy text to the clipboard or show an
 * error toast.
 */
package app.listeners;

import app.dispatch.TaggedDispatcher;

import util.Helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.appcompat.app.AlertDialog;

import listeners.TaggedListener;

import androidx.recyclerview.widget.RecyclerView;

import okhttp3.Request;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import okhttp3.Response;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import store.dynamicapps.aimaven.AttachFileActivity;
import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.R;
import android.util.Log;

// Runs one of several small tasks, chosen by the kind passed to the constructor.
public final class ChatTaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values with no case of their own fall to the default clipboard
     * copy.
     */
    public final int kind;
    /**
     * Each branch casts this to the type it needs; for example, kind 15 expects a
     * UriResultCallback here and a Uri in payload.
     */
    public final Object target;
    public final Object payload;

    /**
     * Stores the three values as given. Nothing is checked until run() casts them.
     */
    public ChatTaskRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    // Applies a streamed chat status update to the last message of the chat.
    private final void applyStatusUpdate() {
        // Used by kind 22. target must be a ChatResponseHandler, and payload the JSONObject of one
        // update.
        ChatActivity activity = ((ChatResponseHandler) target).activity;
        JSONObject json = (JSONObject) payload;
        l1: {
            boolean isError;
            Exception failure;
            try {
                // Only updates whose method field is 7 are handled; any other value returns
                // without touching the messages. A missing method field throws and goes to the
                // failure path below.
                if (json.getInt("method") != 7) {
                    return;
                }
                String status = json.getString("status");
                // threadId is saved before the status is examined. Every method-7 update that
                // carries it therefore updates threadId, even one that changes no message.
                activity.threadId = json.getString("threadId");
                if (!status.equalsIgnoreCase("stop")) {
                    // pong and pong-spin do nothing on an empty list. Otherwise they fall through
                    // to the shared step that clears finished on the last message.
                    if (status.equalsIgnoreCase("pong")) {
                        ArrayList messages = activity.messages;
                        if (messages == null || messages.size() <= 0) {
                            return;
                        }
                    } else if (status.equalsIgnoreCase("pong-spin")) {
                        ArrayList messages = activity.messages;
                        if (messages == null || messages.size() <= 0) {
                            return;
                        }
                    } else {
                        // in-progress marks the last message as loading, spinning and pending and
                        // copies the update's timestamp onto it. It then polls text-to-speech with
                        // tts_id, even when the list is empty.
                        if (status.equalsIgnoreCase("in-progress")) {
                            ArrayList messages = activity.messages;
                            if (messages != null && messages.size() > 0) {
                                ((ChatMessage) messages.get(messages.size() - 1)).finished = false;
                                ((ChatMessage) messages.get(messages.size() - 1)).loading = true;
                                ((ChatMessage) messages.get(messages.size() - 1)).spinning = true;
                                ((ChatMessage) messages.get(messages.size() - 1)).pending = true;
                                ((ChatMessage) messages.get(messages.size() - 1)).complete = false;
                                ((ChatMessage) messages.get(messages.size() - 1)).failed = false;
                                String timestamp = json.getString("timestamp");
                                ((ChatMessage) messages.get(messages.size() - 1)).timestamp = timestamp;
                                // Only the last position is refreshed, since it is the only
                                // message changed.
                                activity.notifyMessageChanged(activity.messages.size() - 1);
                            }
                            activity.pollTextToSpeech(json.getString("tts_id"));
                            return;
                        }
                        // error stores the update's message as errorMessage and marks the last
                        // message failed and complete. finishResponse runs even when there is no
                        // message to mark.
                        if (status.equalsIgnoreCase("error")) {
                            ArrayList messages = activity.messages;
                            if (messages != null && messages.size() > 0) {
                                ((ChatMessage) messages.get(messages.size() - 1)).finished = false;
                                String message = json.getString("message");
                                ((ChatMessage) messages.get(messages.size() - 1)).errorMessage = message;
                                ((ChatMessage) messages.get(messages.size() - 1)).pending = false;
                                ((ChatMessage) messages.get(messages.size() - 1)).complete = true;
                                ((ChatMessage) messages.get(messages.size() - 1)).failed = true;
                                ((ChatMessage) messages.get(messages.size() - 1)).loading = false;
                                ((ChatMessage) messages.get(messages.size() - 1)).spinning = false;
                                if (json.has("reason")) {
                                    // reason is optional and is passed on as an int only when
                                    // present.
                                    activity.handleErrorReason(json.getInt("reason"));
                                }
                                activity.notifyMessageChanged(activity.messages.size() - 1);
                            }
                            activity.finishResponse();
                            return;
                        }
                        ArrayList messages = activity.messages;
                        if (messages == null || messages.size() <= 0) {
                            return;
                        }
                    }
                    // Reached by pong, pong-spin and any unnamed status, and only with a non-empty
                    // list. The last message is just marked as not finished.
                    ArrayList messages = activity.messages;
                    ((ChatMessage) messages.get(messages.size() - 1)).finished = false;
                    return;
                }
                // From here on the status is "stop". An empty list returns before streamBuffer
                // is touched, so any accumulated text stays in the builder.
                ArrayList messages = activity.messages;
                if (messages == null || messages.size() <= 0) {
                    return;
                }
                ((ChatMessage) messages.get(messages.size() - 1)).finished = true;
                // status already matched stop here, so isError is false and this update's message
                // is always appended below.
                isError = status.equalsIgnoreCase("error");
            } catch (Exception ex) {
                // An exception here, such as a missing status, threadId, timestamp or tts_id,
                // keeps any flag changes already made and goes to the failure path.
                failure = ex;
                break l1;
            }
            // streamBuffer accumulates across updates, and the final text is the whole builder
            // contents, not just this update's message.
            StringBuilder builder = activity.streamBuffer;
            try {
                if (!isError) {
                    // For example, if the builder already holds Hel and this update's message is
                    // lo, the last message's text becomes Hello.
                    builder.append(json.getString("message"));
                }
                if (json.has("assistantId")) {
                    ArrayList messages = activity.messages;
                    ((ChatMessage) messages.get(messages.size() - 1)).assistantId = json.getString("assistantId");
                }
                // url is read after the append but before any flag changes. A stop update without
                // url therefore adds its text to the builder yet ends through the failure path.
                String url = json.getString("url");
                ArrayList messages = activity.messages;
                ((ChatMessage) messages.get(messages.size() - 1)).pending = false;
                ((ChatMessage) messages.get(messages.size() - 1)).complete = true;
                ((ChatMessage) messages.get(messages.size() - 1)).failed = false;
                ((ChatMessage) messages.get(messages.size() - 1)).loading = false;
                ((ChatMessage) messages.get(messages.size() - 1)).spinning = false;
                ((ChatMessage) messages.get(messages.size() - 1)).text = builder.toString();
                ((ChatMessage) messages.get(messages.size() - 1)).url = url;
                // finishResponse is called before the last row is refreshed.
                activity.finishResponse();
                activity.notifyMessageChanged(activity.messages.size() - 1);
                return;
            } catch (Exception ex) {
                failure = ex;
            }
        }
        // Failure path for any exception above: the last message is finished as failed.
        // Helpers.getFromEnd(list, 1) is used where the other paths use size() - 1.
        ArrayList messages = activity.messages;
        // With a null or empty list, the failure path makes no change and calls nothing.
        if (messages != null && messages.size() > 0) {
            ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).pending = false;
            ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).complete = true;
            ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).failed = true;
            ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).loading = false;
            ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).spinning = false;
            ((ChatMessage) Helpers.getFromEnd(activity.messages, 1)).finished = false;
            activity.notifyMessageChanged(activity.messages.size() - 1);
            activity.finishResponse();
        }
    }

    @Override
    public final void run() {
        // Stays null unless kind 18 or 19 accepts the file. Those branches copy it to selectedUri
        // at their end, and only their unreadable-name path arrives there with it still null.
        Uri uri = null;
        switch (kind) {
            case 15:
                {
                    // Kind 15 validates a picked image. It allows png, jpeg, jpg, webp and gif,
                    // and rejects files of 2097152 bytes (2 MB) or more.
                    UriResultCallback callback = (UriResultCallback) target;
                    Uri fileUri = (Uri) payload;
                    AttachFileActivity activity = callback.activity;
                    // The name and size come from the first row of this query, which needs the
                    // activity behind activityRef to still exist.
                    Cursor cursor = ((Context) activity.activityRef.get()).getContentResolver().query(fileUri, null, null, null, null);
                    int nameIndex = cursor.getColumnIndex("_display_name");
                    int sizeIndex = cursor.getColumnIndex("_size");
                    cursor.moveToFirst();
                    String displayName = cursor.getString(nameIndex);
                    // The allowed entries carry a leading dot, so the extension is matched in that
                    // form.
                    String extension = AttachFileActivity.extractExtension(activity, displayName);
                    HashSet allowed = new HashSet<>();
                    allowed.add(".png");
                    allowed.add(".jpeg");
                    allowed.add(".jpg");
                    allowed.add(".webp");
                    allowed.add(".gif");
                    // A null name or extension skips the size read. The cursor is closed and the
                    // shared refusal at the end of this branch runs.
                    if (displayName != null && extension != null) {
                        activity.maxFileSize = cursor.getLong(sizeIndex);
                        // The cursor is done with once the size is read.
                        cursor.close();
                        activity.fileNameView.setText(displayName);
                        if (allowed.contains(extension)) {
                            // A file that is too large has its name struck through with the 0x10
                            // paint flag, gets the size message and leaves accept disabled.
                            // selectedUri keeps whatever it held before.
                            if (activity.maxFileSize >= 2097152L) {
                                // busy goes false on every refusal and true on acceptance.
                                activity.busy = false;
                                TextView nameView = activity.fileNameView;
                                nameView.setPaintFlags(nameView.getPaintFlags() | 0x10);
                                activity.invalidSizeView.setVisibility(0);
                                activity.invalidSizeView.setText("File is too large. Maximum size is 2MB.");
                                activity.errorView.setVisibility(8);
                                activity.acceptButton.setEnabled(false);
                                AttachFileActivity.notifyPickerState(activity, false);
                                return;
                            }
                            // Both conditions always hold at this point, so an allowed image under
                            // the limit always takes this path.
                            if (allowed.contains(extension) && activity.maxFileSize < 2097152L) {
                                activity.busy = true;
                                activity.selectedUri = fileUri;
                                TextView nameView = activity.fileNameView;
                                // Clearing 0x10 removes a strike-through left on the name by an
                                // earlier refused pick.
                                nameView.setPaintFlags(nameView.getPaintFlags() & ~0x10);
                                // Both the type and the size error texts are hidden, since either
                                // may still be showing from an earlier pick.
                                activity.invalidTextView.setVisibility(8);
                                activity.invalidSizeView.setVisibility(8);
                                activity.errorView.setVisibility(8);
                                activity.acceptButton.setEnabled(true);
                                AttachFileActivity.notifyPickerState(activity, true);
                            }
                            return;
                        }
                    } else {
                        cursor.close();
                    }
                    // Reached for a null name or extension, or for an extension not in the set;
                    // the invalid-type text is shown.
                    activity.busy = false;
                    TextView nameView = activity.fileNameView;
                    nameView.setPaintFlags(nameView.getPaintFlags() | 0x10);
                    activity.invalidTextView.setVisibility(0);
                    activity.errorView.setVisibility(8);
                    activity.acceptButton.setEnabled(false);
                    AttachFileActivity.notifyPickerState(activity, false);
                    return;
                }
            case 16:
                {
                    // Kind 16 blocks on execute(), so it must run off the UI thread. Its results
                    // go back to the UI thread as new runnables, and are dropped if activityRef no
                    // longer holds the activity.
                    AttachFileClickListener listener = (AttachFileClickListener) target;
                    Request request = (Request) payload;
                    AttachFileActivity activity = listener.activity;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // The whole body is read as a string and passed unparsed to kind 17.
                        String body = activity.fileUploader.newCall(request).execute().body().string();
                        Reference reference = activity.activityRef;
                        if (reference != null && reference.get() != null) {
                            ((Activity) activity.activityRef.get()).runOnUiThread(new ChatTaskRunnable(17, listener, body));
                        }
                    } catch (IOException ex) {
                        // A failed request goes to the UI thread as a UiActionRunnable built with
                        // the listener and 16, not as a kind 17 run.
                        Reference reference = activity.activityRef;
                        if (reference != null && reference.get() != null) {
                            ((Activity) activity.activityRef.get()).runOnUiThread(new UiActionRunnable(listener, 16));
                        }
                    }
                    return;
                }
            case 17:
                {
                    AttachFileClickListener listener = (AttachFileClickListener) target;
                    String body = (String) payload;
                    AttachFileActivity activity = listener.activity;
                    try {
                        // Any JSON problem, including a missing status_code or result, lands in
                        // the catch and shows the invalid-URL state.
                        JSONObject object = new JSONObject(body);
                        // status_code is read only so that a body without it counts as invalid;
                        // its value is not used.
                        object.getString("status_code");
                        String result = object.getString("result");
                        // valid enables accept, sets uploading and takes the entered URL as
                        // selectedName. invalid format and error refuse it. Any other result
                        // string leaves everything as it was.
                        if ("valid".equalsIgnoreCase(result)) {
                            activity.busy = true;
                            activity.webUrlInvalidView.setVisibility(8);
                            activity.acceptButton.setEnabled(true);
                            AttachFileActivity.notifyPickerState(activity, true);
                            activity.uploading = true;
                            activity.selectedName = activity.webUrlInput.getText().toString();
                        } else if ("invalid format".equalsIgnoreCase(result) || "error".equalsIgnoreCase(result)) {
                            activity.busy = false;
                            activity.webUrlInvalidView.setVisibility(0);
                            activity.acceptButton.setEnabled(false);
                            AttachFileActivity.notifyPickerState(activity, false);
                            activity.uploading = false;
                        }
                    } catch (JSONException ex) {
                        activity.busy = false;
                        activity.webUrlInvalidView.setVisibility(0);
                        activity.acceptButton.setEnabled(false);
                        AttachFileActivity.notifyPickerState(activity, false);
                        activity.uploading = false;
                    }
                    return;
                }
            case 18:
                {
                    // Kind 18 runs the same query steps as kind 15 for audio and video extensions.
                    // Here the type is checked before the size, and the limit is 20971520 bytes,
                    // which is 20 × 1024 × 1024.
                    TaggedDispatcher dispatcher = (TaggedDispatcher) target;
                    Uri fileUri = (Uri) payload;
                    AttachFileActivity activity = (AttachFileActivity) dispatcher.target;
                    Cursor cursor = ((Context) activity.activityRef.get()).getContentResolver().query(fileUri, null, null, null, null);
                    int nameIndex = cursor.getColumnIndex("_display_name");
                    int sizeIndex = cursor.getColumnIndex("_size");
                    cursor.moveToFirst();
                    String displayName = cursor.getString(nameIndex);
                    String extension = AttachFileActivity.extractExtension(activity, displayName);
                    HashSet allowed = new HashSet<>();
                    allowed.add(".mp3");
                    allowed.add(".mp4");
                    allowed.add(".mpeg");
                    allowed.add(".mpga");
                    allowed.add(".m4a");
                    allowed.add(".wav");
                    allowed.add(".webm");
                    if (displayName != null && extension != null) {
                        activity.maxFileSize = cursor.getLong(sizeIndex);
                        cursor.close();
                        activity.fileNameView.setText(displayName);
                        // Because the type is checked first, a disallowed file never gets the size
                        // message.
                        if (!allowed.contains(extension)) {
                            activity.busy = false;
                            TextView nameView = activity.fileNameView;
                            nameView.setPaintFlags(nameView.getPaintFlags() | 0x10);
                            activity.invalidTextView.setVisibility(0);
                            activity.errorView.setVisibility(8);
                            activity.acceptButton.setEnabled(false);
                            AttachFileActivity.notifyPickerState(activity, false);
                            return;
                        }
                        // For example, a 20971520-byte file is refused and a 20971519-byte file
                        // passes.
                        if (activity.maxFileSize >= 20971520L) {
                            activity.busy = false;
                            TextView nameView = activity.fileNameView;
                            nameView.setPaintFlags(nameView.getPaintFlags() | 0x10);
                            activity.invalidSizeView.setVisibility(0);
                            activity.invalidSizeView.setText("File is too large. Maximum size is 20MB.");
                            activity.errorView.setVisibility(8);
                            activity.acceptButton.setEnabled(false);
                            AttachFileActivity.notifyPickerState(activity, false);
                            return;
                        }
                        if (!allowed.contains(extension) || activity.maxFileSize >= 20971520L) {
                            return;
                        }
                        // On acceptance the name's strike-through is cleared, both error texts are
                        // hidden, and uri is set so the final assignment keeps fileUri.
                        activity.busy = true;
                        activity.selectedUri = fileUri;
                        TextView nameView = activity.fileNameView;
                        nameView.setPaintFlags(nameView.getPaintFlags() & ~0x10);
                        activity.invalidTextView.setVisibility(8);
                        activity.invalidSizeView.setVisibility(8);
                        activity.errorView.setVisibility(8);
                        activity.acceptButton.setEnabled(true);
                        AttachFileActivity.notifyPickerState(activity, true);
                        uri = fileUri;
                    } else {
                        // For an unreadable name or extension the file is refused. Unlike the
                        // other refusals, this path clears selectedUri below, because uri is still
                        // null.
                        cursor.close();
                        activity.busy = false;
                        TextView nameView = activity.fileNameView;
                        nameView.setPaintFlags(nameView.getPaintFlags() | 0x10);
                        activity.invalidTextView.setVisibility(0);
                        activity.errorView.setVisibility(8);
                        activity.acceptButton.setEnabled(false);
                        AttachFileActivity.notifyPickerState(activity, false);
                    }
                    activity.selectedUri = uri;
                    return;
                }
            case 19:
                {
                    // Kind 19 repeats kind 18 for .pdf only, with the 2097152-byte limit, so
                    // 2097151 bytes pass and 2097152 bytes do not.
                    UriResultCallback callback = (UriResultCallback) target;
                    Uri fileUri = (Uri) payload;
                    AttachFileActivity activity = callback.activity;
                    Cursor cursor = ((Context) activity.activityRef.get()).getContentResolver().query(fileUri, null, null, null, null);
                    int nameIndex = cursor.getColumnIndex("_display_name");
                    int sizeIndex = cursor.getColumnIndex("_size");
                    cursor.moveToFirst();
                    String displayName = cursor.getString(nameIndex);
                    String extension = AttachFileActivity.extractExtension(activity, displayName);
                    HashSet allowed = new HashSet<>();
                    allowed.add(".pdf");
                    if (displayName != null && extension != null) {
                        activity.maxFileSize = cursor.getLong(sizeIndex);
                        cursor.close();
                        activity.fileNameView.setText(displayName);
                        if (!allowed.contains(extension)) {
                            activity.busy = false;
                            TextView nameView = activity.fileNameView;
                            nameView.setPaintFlags(nameView.getPaintFlags() | 0x10);
                            activity.invalidTextView.setVisibility(0);
                            activity.errorView.setVisibility(8);
                            activity.acceptButton.setEnabled(false);
                            AttachFileActivity.notifyPickerState(activity, false);
                            return;
                        }
                        if (activity.maxFileSize >= 2097152L) {
                            activity.busy = false;
                            TextView nameView = activity.fileNameView;
                            nameView.setPaintFlags(nameView.getPaintFlags() | 0x10);
                            activity.invalidSizeView.setVisibility(0);
                            activity.invalidSizeView.setText("File is too large. Maximum size is 2MB.");
                            activity.errorView.setVisibility(8);
                            activity.acceptButton.setEnabled(false);
                            AttachFileActivity.notifyPickerState(activity, false);
                            return;
                        }
                        if (!allowed.contains(extension) || activity.maxFileSize >= 2097152L) {
                            return;
                        }
                        activity.busy = true;
                        activity.selectedUri = fileUri;
                        TextView nameView = activity.fileNameView;
                        nameView.setPaintFlags(nameView.getPaintFlags() & ~0x10);
                        activity.invalidTextView.setVisibility(8);
                        activity.invalidSizeView.setVisibility(8);
                        activity.errorView.setVisibility(8);
                        activity.acceptButton.setEnabled(true);
                        AttachFileActivity.notifyPickerState(activity, true);
                        uri = fileUri;
                    } else {
                        // As in kind 18, this path leaves uri null, so selectedUri is cleared
                        // below.
                        cursor.close();
                        activity.busy = false;
                        TextView nameView = activity.fileNameView;
                        nameView.setPaintFlags(nameView.getPaintFlags() | 0x10);
                        activity.invalidTextView.setVisibility(0);
                        activity.errorView.setVisibility(8);
                        activity.acceptButton.setEnabled(false);
                        AttachFileActivity.notifyPickerState(activity, false);
                    }
                    activity.selectedUri = uri;
                    return;
                }
            case 20:
                {
                    // Kind 20 shows the report-submitted dialog. The Copy button has no click
                    // listener here; ReportDialogShowListener attaches the copy action to it once
                    // the dialog is shown.
                    ChatActivity chatActivity = (ChatActivity) target;
                    String reportId = (String) payload;
                    // The builder uses the activity behind activityRef as its context, while the
                    // title and the Close label come from chatActivity's resources.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder((Context) chatActivity.activityRef.get());
                    builder.setTitle(chatActivity.getResources().getString(R.string.flag_content_confirmation_title));
                    builder.setMessage("Your report has been submitted.\nReport ID: \n" + reportId);
                    builder.setPositiveButton("Copy", null);
                    builder.setNegativeButton(chatActivity.getResources().getString(R.string.close), null);
                    AlertDialog dialog = builder.create();
                    // The listener gets the dialog and the report ID, and it is set before show()
                    // so that it fires for this showing.
                    dialog.setOnShowListener(new ReportDialogShowListener(chatActivity, dialog, reportId));
                    dialog.show();
                    return;
                }
            case 21:
                {
                    // Kind 21 appends messages built from a JSON array response. When messages is
                    // null nothing happens, and the progress bar is not hidden either.
                    ChatResponseHandler handler = (ChatResponseHandler) target;
                    Response response = (Response) payload;
                    ChatActivity activity = handler.activity;
                    if (activity.messages != null) {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            // The body is read once, on this thread, and must be a top-level JSON
                            // array.
                            String body = response.body().string();
                            JSONArray array = new JSONArray(body);
                            // Once an in-progress entry is seen, the flag stays 1 for every later
                            // entry, so later image-generation entries get no imageUrl.
                            int inProgress = 0;
                            for (int index = 0; index < array.length(); index++) {
                                JSONObject jsonObject = array.getJSONObject(index);
                                String role = jsonObject.getString("role");
                                String content = jsonObject.getString("content");
                                String status = jsonObject.getString("status");
                                String time = jsonObject.getString("time");
                                // Each entry becomes a new message with a fresh random UUID. It is
                                // marked as from the assistant when role equals assistant,
                                // ignoring case, and time goes into caption.
                                ChatMessage message = new ChatMessage(content, role.equalsIgnoreCase("assistant"), UUID.randomUUID());
                                message.caption = time;
                                if (jsonObject.has("assistantId")) {
                                    message.assistantId = jsonObject.getString("assistantId");
                                }
                                // Statuses other than the three named leave the flags as the
                                // constructor set them. error also blanks the text.
                                if (status.equalsIgnoreCase("in-progress")) {
                                    message.pending = true;
                                    message.spinning = true;
                                    message.complete = false;
                                    message.failed = false;
                                    inProgress = 1;
                                } else if (status.equalsIgnoreCase("error")) {
                                    message.pending = false;
                                    message.spinning = false;
                                    message.complete = true;
                                    message.failed = true;
                                    message.text = "";
                                } else if (status.equalsIgnoreCase("finished")) {
                                    message.complete = true;
                                    message.spinning = false;
                                    message.pending = false;
                                    message.failed = false;
                                }
                                // imageParameters sets type 7, which a later type field can
                                // replace.
                                if (jsonObject.has("imageParameters")) {
                                    message.imageParameters = jsonObject.getString("imageParameters");
                                    message.type = 7;
                                }
                                if (jsonObject.has("type")) {
                                    String type = jsonObject.getString("type");
                                    if (type.equalsIgnoreCase("image-generation")) {
                                        String imageId = jsonObject.getString("imageId");
                                        if (inProgress == 0) {
                                            message.imageUrl = jsonObject.getString("imageUrl");
                                        }
                                        message.imageId = imageId;
                                        message.type = 7;
                                    } else if (type.equalsIgnoreCase("text-analysis")) {
                                        String documentContext = jsonObject.getString("documentContext");
                                        String fileName = jsonObject.getString("fileName");
                                        message.documentContext = documentContext;
                                        message.fileName = fileName;
                                        message.type = 11;
                                    } else if (type.equalsIgnoreCase("sound-to-text")) {
                                        message.fileName = jsonObject.getString("fileName");
                                        message.type = 8;
                                    } else if (type.equalsIgnoreCase("image-analysis")) {
                                        message.imageUrl = jsonObject.getString("imageUrl");
                                        message.type = 9;
                                    } else if (type.equalsIgnoreCase("text-to-speech")) {
                                        message.type = 12;
                                        // The previous message is the last one added to the list.
                                        if (activity.messages.size() > 0) {
                                            // The previous message, the last one in the list, also
                                            // gets type 12, model and voice. When the list is
                                            // empty, only the new message gets them.
                                            ChatMessage previous = (ChatMessage) activity.messages.get(activity.messages.size() - 1);
                                            previous.type = 12;
                                            previous.model = jsonObject.getString("model");
                                            previous.voice = jsonObject.getString("voice");
                                        }
                                        message.model = jsonObject.getString("model");
                                        message.voice = jsonObject.getString("voice");
                                    }
                                }
                                // Messages are appended in array order to whatever the list
                                // already holds.
                                activity.messages.add(message);
                            }
                        } catch (JSONException | IOException ex) {
                            // Entries added before a read or parse failure stay in the list; the
                            // toast is the only sign of the error.
                            Toast.makeText((Context) activity.activityRef.get(), "Error", 0).show();
                        }
                        // Runs after both success and failure, followed by hiding the progress
                        // bar.
                        activity.refreshUi();
                        activity.progressBar.setVisibility(8);
                    }
                    return;
                }
            case 22:
                // Kind 22 hands the update to applyStatusUpdate, which reads target and payload
                // from the fields.
                applyStatusUpdate();
                return;
            case 23:
                {
                    // Kind 23 drives one message's progress display from its flags. Complete or
                    // failed messages hide the indicator and reset the count; all others change
                    // the count or show the processing text.
                    EntityMessageViewHolder holder = (EntityMessageViewHolder) target;
                    ChatMessage message = (ChatMessage) payload;
                    int limit = EntityMessageViewHolder.progressLimit;
                    holder.getClass();
                    boolean pending = message.pending;
                    boolean done = message.complete;
                    boolean failed = message.failed;
                    boolean streaming = message.loading;
                    boolean processing = message.spinning;
                    TextView statusView = holder.statusView;
                    CircularProgressIndicator progressIndicator = holder.progressIndicator;
                    if (!done && !failed) {
                        int step;
                        // A message that is neither pending nor streaming advances by 21. One that
                        // is pending or streaming advances by 6, unless it is also spinning; then
                        // it shows the status text with an indeterminate indicator and returns
                        // without advancing.
                        if (!pending && !streaming) {
                            step = 21;
                        } else {
                            if (processing) {
                                statusView.setVisibility(0);
                                statusView.setText("Your request is being processed. " + message.timestamp);
                                progressIndicator.setIndeterminate(true);
                                return;
                            }
                            step = 6;
                        }
                        int current = holder.progressValue;
                        int next = step + current;
                        // A step that would go past 65 adds only 2. From 0 by 21 the values run
                        // 21, 42, 63, then 65, because 63 + 21 = 84 is over 65, then 67. From 60
                        // by 6 the next value is 62.
                        holder.progressValue = next > 65 ? current + 2 : next;
                        progressIndicator.setVisibility(0);
                        progressIndicator.setIndeterminate(false);
                        progressIndicator.setProgress(holder.progressValue, true);
                        statusView.setVisibility(8);
                        // The message text is hidden while the determinate progress shows.
                        holder.messageText.setVisibility(8);
                    } else {
                        statusView.setVisibility(8);
                        // Resetting to 0 lets the next pending state count from the start.
                        holder.progressValue = 0;
                        progressIndicator.setProgress(0);
                        progressIndicator.setVisibility(8);
                    }
                    return;
                }
            case 24:
                {
                    ClipboardPromptCopier copier = (ClipboardPromptCopier) target;
                    String prompt = (String) payload;
                    copier.getClass();
                    try {
                        // The payload is JSON, and only its prompt field is copied. Any failure,
                        // from bad JSON to a missing field, is ignored with no feedback.
                        String text = new JSONObject(prompt).getString("prompt");
                        ((ClipboardManager) copier.adapter.activity.getSystemService("clipboard"))
                                .setPrimaryClip(ClipData.newPlainText("CopiedText", text));
                    } catch (Exception ex) {}
                    return;
                }
            case 25:
                {
                    ChatLongClickListener listener = (ChatLongClickListener) target;
                    ChatMessage message = (ChatMessage) payload;
                    listener.getClass();
                    // Nothing is copied for a null message or null text. The text goes through
                    // toString() before it is put on the clipboard.
                    if (message != null && message.text != null) {
                        ((ClipboardManager) listener.adapter.activity.getSystemService("clipboard"))
                                .setPrimaryClip(ClipData.newPlainText("CopiedText", message.text.toString()));
                    }
                    return;
                }
            case 26:
                {
                    ClipboardPromptCopier copier = (ClipboardPromptCopier) target;
                    // The holder must be a UserMessageViewHolder. The text currently in its view
                    // is what gets copied.
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) payload;
                    ((ClipboardManager) copier.adapter.activity.getSystemService("clipboard"))
                            .setPrimaryClip(ClipData.newPlainText("CopiedText", ((UserMessageViewHolder) holder).messageText.getText().toString()));
                    return;
                }
            case 27:
                {
                    // Kinds 27 and 28 show an error toast and swap the loading indicator for the play
                    // button on an EntityMessageViewHolder.
                    RecordButtonClickListener listener = (RecordButtonClickListener) target;
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) payload;
                    // The toast's context is the adapter's activity, reached through its
                    // activityRef.
                    Toast.makeText((Context) ((ChatMessageAdapter) listener.adapter).activity.activityRef.get(), "Error", 0).show();
                    EntityMessageViewHolder entityHolder = (EntityMessageViewHolder) holder;
                    entityHolder.loadingIndicator.setVisibility(8);
                    entityHolder.playButton.setVisibility(0);
                    return;
                }
            case 28:
                {
                    TaggedListener holder = (TaggedListener) target;
                    RecyclerView.ViewHolder payloadHolder = (RecyclerView.ViewHolder) payload;
                    // Works like kind 27, but the adapter is reached from the listener's task,
                    // cast to ResultRequestTask, whose owner is the RecordButtonClickListener.
                    Toast.makeText((Context) ((ChatMessageAdapter) ((RecordButtonClickListener) ((ResultRequestTask) holder.task).owner).adapter).activity.activityRef.get(), "Error", 0).show();
                    EntityMessageViewHolder entityHolder = (EntityMessageViewHolder) payloadHolder;
                    entityHolder.loadingIndicator.setVisibility(8);
                    entityHolder.playButton.setVisibility(0);
                    return;
                }
            default:
                {
                    // Any kind without its own case, including values below 15, lands here. It
                    // copies the message text as it is, with the same null checks as kind 25.
                    ChatLongClickListener listener = (ChatLongClickListener) target;
                    ChatMessage message = (ChatMessage) payload;
                    listener.getClass();
                    if (message != null && message.text != null) {
                        ((ClipboardManager) listener.adapter.activity.getSystemService("clipboard"))
                                .setPrimaryClip(ClipData.newPlainText("CopiedText", message.text));
                    }
                    return;
                }
        }
    }
}
