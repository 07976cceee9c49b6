/*
 * Receives the results of activities launched from ChatActivity and routes each result by the mode
 * fixed at construction. Every mode first requires Activity.RESULT_OK. Modes 0 and 2 post a
 * ChatActivityResultHandler (variant 0 or 1) to the UI thread. Modes 1, 5 and any other value post
 * a ChatIntentTask (variant 0, 1 or 2), but only when the result carries an Intent. Modes 3 and 4
 * update ChatActivity's input area directly: mode 3 records an attached file or URL from the
 * returned extras, and mode 4 records a chosen text-to-speech voice.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.Reference;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import store.dynamicapps.aimaven.ChatActivity;
import util.Helpers;

/**
 * Implemented as a raw ActivityResultCallback, so the result arrives as Object and every branch
 * casts it to ActivityResult; any other argument type throws ClassCastException.
 */
public final class ChatActivityResultListener implements ActivityResultCallback {
    /**
     * Picks the branch in onActivityResult; any value outside 0 to 5, negatives included, takes
     * the default branch.
     */
    public final int mode;
    /**
     * The chat screen whose fields and views the branches read and change; its activityRef is
     * checked in every branch before anything is done.
     */
    public final ChatActivity activity;

    public ChatActivityResultListener(ChatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object rawResult) {
        int mode = this.mode;
        // Used only by mode 4 and stays empty when the returned voice matches none of the six
        // known names, so the voice label is then set to empty text.
        String voiceText = "";
        ChatActivity activity = this.activity;
        switch (mode) {
            case 0: {
                ActivityResult result = (ActivityResult) rawResult;
                // Cancelled or failed results are dropped without any UI change or feedback.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Reference reference = activity.activityRef;
                    // runOnUiThread runs the handler at once when already on the main thread and
                    // queues it otherwise; a missing or cleared activity reference skips it
                    // entirely.
                    if (reference != null && reference.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new ChatActivityResultHandler(activity, result, 0));
                    }
                }
                return;
            }
            case 1: {
                ActivityResult result = (ActivityResult) rawResult;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // Unlike modes 0 and 2, this path needs the returned Intent, because
                    // ChatIntentTask is given the data rather than the whole result.
                    if (data != null) {
                        Reference reference = activity.activityRef;
                        if (reference != null && reference.get() != null) {
                            ((Activity) activity.activityRef.get()).runOnUiThread(new ChatIntentTask(activity, data, 0));
                        }
                    }
                }
                return;
            }
            case 2: {
                ActivityResult result = (ActivityResult) rawResult;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Reference reference = activity.activityRef;
                    if (reference != null && reference.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new ChatActivityResultHandler(activity, result, 1));
                    }
                }
                return;
            }
            case 3: {
                ActivityResult result = (ActivityResult) rawResult;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Reference reference = activity.activityRef;
                    if (reference != null && reference.get() != null) {
                        // These resets and layout changes happen before the Intent is checked, so
                        // they apply even when no data comes back; the file fields are then left
                        // as they were.
                        activity.chatInputText.setHint("Chat message");
                        activity.resetInput();
                        activity.menuOpen = true;
                        activity.attachedFileLayout.setVisibility(View.VISIBLE);
                        activity.toolSelectionLayout.setVisibility(View.GONE);
                        activity.documentContextLayout.setVisibility(View.GONE);
                        activity.chatOptionsLayout.setVisibility(View.VISIBLE);
                        activity.attachedFileScrollView.setVisibility(View.VISIBLE);
                        activity.hideRealTimeSwitch();
                        activity.enableVoiceButton();
                        Intent data = result.getData();
                        if (data != null) {
                            // The typed text is cleared here only when switching away from tool 3
                            // or 4; after any other previous tool, this step keeps it.
                            int previousTool = activity.selectedTool;
                            if (previousTool == 3 || previousTool == 4) {
                                activity.chatInputText.setText("");
                            }
                            // A missing "tool" extra stores -1.
                            activity.selectedTool = data.getIntExtra("tool", -1);
                            activity.attachedFileLayout.setVisibility(View.VISIBLE);
                            TextView sizeView;
                            String sizeText;
                            // Three sources are handled: a web URL, a file flagged existingFile
                            // and identified by fileUuid, or a new content Uri. Each branch fills
                            // the file fields and the name label, then hands sizeView and sizeText
                            // to the shared setText below.
                            if (data.getBooleanExtra("fileByURL", false)) {
                                // For a URL, the URL also serves as the display name and the size
                                // is fixed at "0 MB"; the size label is hidden, although its text
                                // is still set to "Size: 0 MB".
                                activity.fileUrl = data.getStringExtra("fileURL");
                                activity.fileName = data.getStringExtra("fileURL");
                                activity.fileSize = "0 MB";
                                TextView nameView = activity.attachedFileNameLabel;
                                Helpers.appendText(new StringBuilder("Web URL: "), activity.fileName, nameView);
                                activity.attachedFileSizeLabel.setVisibility(View.GONE);
                                sizeView = activity.attachedFileSizeLabel;
                                sizeText = "Size: 0 MB";
                            } else {
                                boolean existingFile = data.getBooleanExtra("existingFile", false);
                                // fileUrl is cleared so that a URL from an earlier selection is
                                // not kept once a file is picked.
                                activity.fileUrl = null;
                                if (existingFile) {
                                    activity.fileName = data.getStringExtra("fileName");
                                    activity.fileUuid = data.getStringExtra("fileUuid");
                                    activity.fileSize = data.getStringExtra("fileSize");
                                    activity.selectedTool = data.getIntExtra("tool", -1);
                                    TextView nameView = activity.attachedFileNameLabel;
                                    Helpers.appendText(new StringBuilder("File name: "), activity.fileName, nameView);
                                    activity.attachedFileSizeLabel.setVisibility(View.VISIBLE);
                                    sizeView = activity.attachedFileSizeLabel;
                                    sizeText = "Size: " + activity.fileSize;
                                } else {
                                    Uri uri = (Uri) data.getParcelableExtra("uri");
                                    activity.fileUri = uri;
                                    // The display name is worked out from the Uri by
                                    // ChatActivity.getFileName, while the size is taken already
                                    // formatted from the "fileSize" extra.
                                    activity.fileName = activity.getFileName(uri);
                                    activity.selectedTool = data.getIntExtra("tool", -1);
                                    activity.fileSize = data.getStringExtra("fileSize");
                                    TextView nameView = activity.attachedFileNameLabel;
                                    Helpers.appendText(new StringBuilder("File name: "), activity.fileName, nameView);
                                    activity.attachedFileSizeLabel.setVisibility(View.VISIBLE);
                                    sizeView = activity.attachedFileSizeLabel;
                                    sizeText = "Size: " + activity.fileSize;
                                }
                            }
                            // For example, an existing file whose fileSize extra is "2 MB" shows
                            // "Size: 2 MB".
                            sizeView.setText(sizeText);
                            if (activity.selectedTool == 9) {
                                activity.documentContextLayout.setVisibility(View.GONE);
                            }
                            // The options button is clicked only after all state is set, so its
                            // click handler sees the new selectedTool and file fields.
                            activity.chatOptionsButton.performClick();
                        }
                    }
                }
                return;
            }
            case 4: {
                ActivityResult result = (ActivityResult) rawResult;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent voice = result.getData();
                    if (voice != null) {
                        Reference reference = activity.activityRef;
                        if (reference != null && reference.get() != null) {
                            activity.resetInput();
                            // selectedTool is set to 12 here, and each recognised voice sets it to
                            // 12 again, so it ends as 12 whatever voice is chosen.
                            activity.selectedTool = 12;
                            activity.menuOpen = true;
                            activity.toolSelectionLayout.setVisibility(View.GONE);
                            activity.chatOptionsLayout.setVisibility(View.VISIBLE);
                            activity.hideRealTimeSwitch();
                            activity.enableVoiceButton();
                            activity.voice = voice.getStringExtra("voice");
                            activity.chatInputText.setHint("Enter text to convert to speech.");
                            // Names are compared ignoring case, so "nova" or "NOVA" both produce
                            // the label "Voice: Nova".
                            if (activity.voice.equalsIgnoreCase("Alloy")) {
                                activity.selectedTool = 12;
                                voiceText = "Voice: Alloy";
                            } else if (activity.voice.equalsIgnoreCase("Echo")) {
                                activity.selectedTool = 12;
                                voiceText = "Voice: Echo";
                            } else if (activity.voice.equalsIgnoreCase("Fable")) {
                                activity.selectedTool = 12;
                                voiceText = "Voice: Fable";
                            } else if (activity.voice.equalsIgnoreCase("Onyx")) {
                                activity.selectedTool = 12;
                                voiceText = "Voice: Onyx";
                            } else if (activity.voice.equalsIgnoreCase("Nova")) {
                                activity.selectedTool = 12;
                                voiceText = "Voice: Nova";
                            } else if (activity.voice.equalsIgnoreCase("Shimmer")) {
                                activity.selectedTool = 12;
                                voiceText = "Voice: Shimmer";
                            }
                            activity.textToSpeechLayout.setVisibility(View.VISIBLE);
                            activity.textToSpeechModelLabel.setText(voiceText);
                            // As in mode 3, the options button is clicked last so its handler sees
                            // the voice, tool and label already in place.
                            activity.chatOptionsButton.performClick();
                        }
                    }
                }
                return;
            }
            // Same steps as mode 1 except for the variant passed to ChatIntentTask: 1 here and 2
            // in the default branch.
            case 5: {
                ActivityResult result = (ActivityResult) rawResult;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Reference reference = activity.activityRef;
                        if (reference != null && reference.get() != null) {
                            ((Activity) activity.activityRef.get()).runOnUiThread(new ChatIntentTask(activity, data, 1));
                        }
                    }
                }
                return;
            }
            default: {
                ActivityResult result = (ActivityResult) rawResult;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Reference reference = activity.activityRef;
                        if (reference != null && reference.get() != null) {
                            ((Activity) activity.activityRef.get()).runOnUiThread(new ChatIntentTask(activity, data, 2));
                        }
                    }
                }
                return;
            }
        }
    }
}
