/*
 * Applies the result of a launched screen to a ChatFragment, writing into the fragment's fields
 * and showing or hiding its views. Depending on kind, it records an attachment (a web URL, a
 * stored file or a content Uri), a chosen voice, or image settings. Kinds 3, 4 and any kind above
 * 7 only hand the result to IntentHandler or AttachResultRunnable, run on the UI thread of the
 * activity held in the fragment's activityRef. Kinds 2, 5, 6 and 7 end by posting a
 * ChatFragmentResetRunnable of a branch-specific kind. The listener holds only the fragment and
 * kind, both fixed at construction.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.MainActivity;

/**
 * Result callback shared by several launchers in ChatFragment; kind picks which result is handled,
 * and each branch casts result to ActivityResult.
 */
public final class ChatFragmentResultListener implements ActivityResultCallback {
    /**
     * Selects the switch branch in onActivityResult; any value outside 0 to 7 falls to the default
     * branch.
     */
    public final int kind;
    /**
     * Fragment whose fields and views every branch reads or writes; the listener keeps no other
     * state.
     */
    public final ChatFragment fragment;

    public ChatFragmentResultListener(ChatFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // ActivityResultCallback
    public final void onActivityResult(Object result) {
        // Set in each of the three attachment paths of kind 0 and written to textView once they
        // rejoin.
        String labelText;
        int kind = this.kind;
        // Used only in kind 0 when the tool is 8.
        String transcribeHint = "Press send to transcribe";
        // Stays empty in kind 2 when the returned voice matches none of the six names, which
        // leaves the voice label blank.
        String voiceLabel = "";
        ChatFragment chatFragment = this.fragment;
        // Each case returns on its own, so no branch falls through to the next.
        switch (kind) {
            case 0: {
                ActivityResult activityResult = (ActivityResult) result;
                // Cancelled or failed results leave the
                // fragment unchanged.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    // Tool 7 is the mode kind 7 sets while putting an image prompt in the input
                    // box, so that prompt is emptied once an attachment result arrives.
                    if (chatFragment.selectedTool == 7) {
                        chatFragment.chatInputText.setText("");
                    }
                    // Attachment state changes only when a data intent came back; without one,
                    // only the hint is reset at the end of this case.
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        // A missing tool extra gives -1.
                        int toolExtra = intent.getIntExtra("tool", -1);
                        chatFragment.selectedTool = toolExtra;
                        chatFragment.clearImageParameters();
                        chatFragment.attachedFileLayout.setVisibility(View.VISIBLE);
                        // Three sources are told apart: fileByURL true takes the URL path,
                        // otherwise existingFile true takes a stored file named by fileUuid,
                        // otherwise a content Uri is read from the uri extra.
                        boolean fileByUrl = intent.getBooleanExtra("fileByURL", false);
                        TextView textView;
                        // A URL attachment sets both fileUrl and fileName to the URL; the
                        // size label is hidden and given a fixed zero size.
                        if (fileByUrl) {
                            chatFragment.fileUrl = intent.getStringExtra("fileURL");
                            chatFragment.fileName = intent.getStringExtra("fileURL");
                            chatFragment.fileSize = "0 MB";
                            TextView nameLabel = chatFragment.attachedFileNameLabel;
                            util.Helpers.appendText(new StringBuilder("Web URL: "), chatFragment.fileName, nameLabel);
                            chatFragment.attachedFileSizeLabel.setVisibility(View.GONE);
                            // textView points at the size label here, so the shared setText below
                            // writes the zero size to the hidden size label and leaves the name
                            // label as appendText set it.
                            textView = chatFragment.attachedFileSizeLabel;
                            labelText = "Size: 0 MB";
                        } else {
                            // fileUrl is cleared here so a URL from an earlier attachment is not
                            // sent with a local or stored file.
                            boolean existingFile = intent.getBooleanExtra("existingFile", false);
                            chatFragment.fileUrl = null;
                            if (existingFile) {
                                chatFragment.fileName = intent.getStringExtra("fileName");
                                // voiceOrFileUuid holds the stored file's uuid on this path; kind
                                // 2 puts a voice name in the same field.
                                chatFragment.voiceOrFileUuid = intent.getStringExtra("fileUuid");
                                chatFragment.fileSize = intent.getStringExtra("fileSize");
                                chatFragment.selectedTool = intent.getIntExtra("tool", -1);
                                // The size is stored but not shown on this path; only the name
                                // label is rewritten.
                                textView = chatFragment.attachedFileNameLabel;
                                StringBuilder builder = new StringBuilder();
                                builder.append("Attached file: ");
                                builder.append(chatFragment.fileName);
                                labelText = builder.toString();
                            } else {
                                Uri uri = (Uri) intent.getParcelableExtra("uri");
                                chatFragment.attachedFileUri = uri;
                                // The display name comes from the fragment's getFileName on the
                                // Uri, not from an extra.
                                chatFragment.fileName = chatFragment.getFileName(uri);
                                chatFragment.selectedTool = intent.getIntExtra("tool", -1);
                                chatFragment.selectedTool = intent.getIntExtra("tool", -1);
                                chatFragment.fileSize = intent.getStringExtra("fileSize");
                                textView = chatFragment.attachedFileNameLabel;
                                StringBuilder builder = new StringBuilder();
                                builder.append("Attached file: ");
                                builder.append(chatFragment.fileName);
                                labelText = builder.toString();
                            }
                        }
                        // Writes whichever label textView was bound to in the branch above.
                        textView.setText(labelText);
                        // Only tools 8, 9 and 11 change the input box here; any other value,
                        // including -1, leaves it as it is.
                        int selectedTool = chatFragment.selectedTool;
                        if (selectedTool == 9) {
                            chatFragment.chatInputText.setHint("Chat message");
                            return;
                        }
                        if (selectedTool == 8) {
                            // For a file named a.mp3 the input becomes "Sound to text:\na.mp3",
                            // and it is then disabled so it cannot be edited.
                            chatFragment.chatInputText.setText("Sound to text:\n" + chatFragment.fileName);
                            chatFragment.chatInputText.setEnabled(false);
                            chatFragment.chatInputText.setHint(transcribeHint);
                            return;
                        }
                        if (selectedTool == 11) {
                            chatFragment.chatInputText.setHint("Chat message");
                            return;
                        }
                        return;
                    }
                    // An OK result without a data intent only restores the chat hint; no
                    // attachment field is touched.
                    chatFragment.chatInputText.setHint("Chat message");
                    return;
                }
                return;
            }
            case 1: {
                ActivityResult activityResult = (ActivityResult) result;
                // Result code 1000 closes the hosting activity.
                if (activityResult.getResultCode() == 1000 && chatFragment.callback != null) {
                    ((MainActivity) chatFragment.callback).finish();
                    return;
                }
                return;
            }
            case 2: {
                ActivityResult activityResult = (ActivityResult) result;
                // Both RESULT_OK and a data intent are required, since the voice name is read from
                // the data extras.
                if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                    chatFragment.resetInput();
                    chatFragment.clearImageParameters();
                    // Tool 12 is set here and again in each matched voice branch, so it is 12
                    // whichever voice came back.
                    chatFragment.selectedTool = 12;
                    chatFragment.menuOpen = true;
                    chatFragment.toolSelectionLayout.setVisibility(View.GONE);
                    chatFragment.chatOptionsLayout.setVisibility(View.VISIBLE);
                    chatFragment.enableVoiceButton();
                    // The voice extra is compared with equalsIgnoreCase against six fixed names,
                    // so "echo" still yields the label "Voice: Echo".
                    chatFragment.voiceOrFileUuid = activityResult.getData().getStringExtra("voice");
                    chatFragment.chatInputText.setHint("Enter text to convert to speech.");
                    if (chatFragment.voiceOrFileUuid.equalsIgnoreCase("Alloy")) {
                        chatFragment.selectedTool = 12;
                        voiceLabel = "Voice: Alloy";
                    } else if (chatFragment.voiceOrFileUuid.equalsIgnoreCase("Echo")) {
                        chatFragment.selectedTool = 12;
                        voiceLabel = "Voice: Echo";
                    } else if (chatFragment.voiceOrFileUuid.equalsIgnoreCase("Fable")) {
                        chatFragment.selectedTool = 12;
                        voiceLabel = "Voice: Fable";
                    } else if (chatFragment.voiceOrFileUuid.equalsIgnoreCase("Onyx")) {
                        chatFragment.selectedTool = 12;
                        voiceLabel = "Voice: Onyx";
                    } else if (chatFragment.voiceOrFileUuid.equalsIgnoreCase("Nova")) {
                        chatFragment.selectedTool = 12;
                        voiceLabel = "Voice: Nova";
                    } else if (chatFragment.voiceOrFileUuid.equalsIgnoreCase("Shimmer")) {
                        chatFragment.selectedTool = 12;
                        voiceLabel = "Voice: Shimmer";
                    }
                    // The text-to-speech layout is shown even when no name matched, with a blank
                    // label in that case.
                    chatFragment.textToSpeechLayout.setVisibility(View.VISIBLE);
                    chatFragment.textToSpeechModelLabel.setText(voiceLabel);
                    // activityRef is dereferenced here without a null check, unlike the other
                    // branches.
                    if (chatFragment.activityRef.get() != null) {
                        ((Activity) chatFragment.activityRef.get()).runOnUiThread(new ChatFragmentResetRunnable(chatFragment, 0));
                        return;
                    }
                    return;
                }
                return;
            }
            case 3: {
                ActivityResult activityResult = (ActivityResult) result;
                // Apart from these checks all work is delegated: IntentHandler kind 0 receives the
                // data intent and runs on the activity's UI thread.
                if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null && chatFragment.activityRef != null && chatFragment.activityRef.get() != null) {
                    ((Activity) chatFragment.activityRef.get()).runOnUiThread(new IntentHandler(chatFragment, activityResult.getData(), 0));
                    return;
                }
                return;
            }
            case 4: {
                ActivityResult activityResult = (ActivityResult) result;
                // No result code is checked here, so AttachResultRunnable kind 1 receives every
                // ActivityResult, cancelled ones included, whenever the activity is reachable.
                if (chatFragment.activityRef != null && chatFragment.activityRef.get() != null) {
                    ((Activity) chatFragment.activityRef.get()).runOnUiThread(new AttachResultRunnable(chatFragment, activityResult, 1));
                    return;
                }
                return;
            }
            case 5: {
                ActivityResult activityResult = (ActivityResult) result;
                // Transcription attachment: the input is reset first, then the file details are
                // filled in and the input is locked under the transcribe hint.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    chatFragment.resetInput();
                    chatFragment.menuOpen = true;
                    chatFragment.attachedFileLayout.setVisibility(View.VISIBLE);
                    chatFragment.toolSelectionLayout.setVisibility(View.GONE);
                    chatFragment.chatOptionsLayout.setVisibility(View.VISIBLE);
                    // The voice button is disabled in this branch, while kinds 2, 6 and 7 enable
                    // it.
                    chatFragment.disableVoiceButton();
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        // Clearing fileUrl keeps a web URL from an earlier attachment from being
                        // sent with this file.
                        chatFragment.fileUrl = null;
                        Uri uri = (Uri) intent.getParcelableExtra("uri");
                        chatFragment.attachedFileUri = uri;
                        chatFragment.fileName = chatFragment.getFileName(uri);
                        // A missing tool extra gives -1.
                        chatFragment.selectedTool = activityResult.getData().getIntExtra("tool", -1);
                        chatFragment.fileSize = activityResult.getData().getStringExtra("fileSize");
                        TextView nameLabel = chatFragment.attachedFileNameLabel;
                        // Name and size labels are both rebuilt; a fileSize of "2 MB" shows as
                        // "Size: 2 MB".
                        util.Helpers.appendText(new StringBuilder("Attached file: "), chatFragment.fileName, nameLabel);
                        TextView sizeLabel = chatFragment.attachedFileSizeLabel;
                        util.Helpers.appendText(new StringBuilder("Size: "), chatFragment.fileSize, sizeLabel);
                        chatFragment.attachedFileLayout.setVisibility(View.VISIBLE);
                        chatFragment.attachedFileNameLabel.setVisibility(View.VISIBLE);
                        chatFragment.attachedFileScrollView.setVisibility(View.VISIBLE);
                        // The document context view is hidden for transcription, whereas kind 6
                        // shows it.
                        chatFragment.documentContextLayout.setVisibility(View.GONE);
                        chatFragment.chatInputText.setHint("Press send to transcribe");
                        chatFragment.chatInputText.setEnabled(false);
                        // ChatFragmentResetRunnable kind 3 is posted only while the activity is
                        // still reachable through activityRef; the fields above stay set either
                        // way.
                        if (chatFragment.activityRef != null && chatFragment.activityRef.get() != null) {
                            ((Activity) chatFragment.activityRef.get()).runOnUiThread(new ChatFragmentResetRunnable(chatFragment, 3));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 6: {
                ActivityResult activityResult = (ActivityResult) result;
                // Same attachment steps as kind 5, but the voice button is enabled, the input is
                // not disabled, the chat hint is used and the document context view is shown.
                if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                    chatFragment.chatInputText.setHint("Chat message");
                    // selectedTool is read here and read again from the same extra after
                    // resetInput and clearImageParameters, so its final value is the extra
                    // whatever those calls do to it.
                    chatFragment.selectedTool = activityResult.getData().getIntExtra("tool", -1);
                    chatFragment.resetInput();
                    chatFragment.clearImageParameters();
                    chatFragment.menuOpen = true;
                    chatFragment.attachedFileLayout.setVisibility(View.VISIBLE);
                    chatFragment.toolSelectionLayout.setVisibility(View.GONE);
                    chatFragment.chatOptionsLayout.setVisibility(View.VISIBLE);
                    chatFragment.enableVoiceButton();
                    chatFragment.fileUrl = null;
                    Uri uri = (Uri) activityResult.getData().getParcelableExtra("uri");
                    chatFragment.attachedFileUri = uri;
                    chatFragment.fileName = chatFragment.getFileName(uri);
                    chatFragment.selectedTool = activityResult.getData().getIntExtra("tool", -1);
                    chatFragment.fileSize = activityResult.getData().getStringExtra("fileSize");
                    TextView nameLabel = chatFragment.attachedFileNameLabel;
                    util.Helpers.appendText(new StringBuilder("Attached file: "), chatFragment.fileName, nameLabel);
                    TextView sizeLabel = chatFragment.attachedFileSizeLabel;
                    util.Helpers.appendText(new StringBuilder("Size: "), chatFragment.fileSize, sizeLabel);
                    chatFragment.attachedFileNameLabel.setVisibility(View.VISIBLE);
                    chatFragment.attachedFileLayout.setVisibility(View.VISIBLE);
                    chatFragment.documentContextLayout.setVisibility(View.VISIBLE);
                    chatFragment.attachedFileScrollView.setVisibility(View.VISIBLE);
                    // Posts ChatFragmentResetRunnable kind 7 when the activity is reachable.
                    if (chatFragment.activityRef != null && chatFragment.activityRef.get() != null) {
                        ((Activity) chatFragment.activityRef.get()).runOnUiThread(new ChatFragmentResetRunnable(chatFragment, 7));
                        return;
                    }
                    return;
                }
                return;
            }
            case 7: {
                ActivityResult activityResult = (ActivityResult) result;
                // RESULT_OK alone switches the fragment to tool 7 with the image-description hint;
                // the model and parameters are applied only when a data intent came back.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    chatFragment.chatInputText.setHint("Enter image description here");
                    chatFragment.resetInput();
                    chatFragment.clearImageParameters();
                    chatFragment.selectedTool = 7;
                    chatFragment.menuOpen = true;
                    chatFragment.toolSelectionLayout.setVisibility(View.GONE);
                    chatFragment.chatOptionsLayout.setVisibility(View.VISIBLE);
                    chatFragment.enableVoiceButton();
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        // selectedModel is -1 when the extra is missing; only models 4 and 3
                        // update the parameter views, and any other value returns after the prompt
                        // is copied below.
                        chatFragment.selectedModel = intent.getIntExtra("selectedModel", -1);
                        chatFragment.imageParameters = activityResult.getData().getBundleExtra("imageParameters");
                        // The prompt string from the imageParameters bundle becomes the input
                        // text.
                        chatFragment.chatInputText.setText(chatFragment.imageParameters.getString("prompt"));
                        int model = chatFragment.selectedModel;
                        // Model 4 shows size, quality and style with their labels, then posts
                        // reset kind 6.
                        if (model == 4) {
                            chatFragment.imageParametersModel.setText("DALL·E 3");
                            chatFragment.imageParametersSize.setText(chatFragment.imageParameters.getString("size"));
                            chatFragment.imageParametersQuality.setText(chatFragment.imageParameters.getString("quality"));
                            chatFragment.imageParametersStyle.setText(chatFragment.imageParameters.getString("style"));
                            chatFragment.imageParametersQuality.setVisibility(View.VISIBLE);
                            chatFragment.imageParametersQualityLabel.setVisibility(View.VISIBLE);
                            chatFragment.imageParametersStyle.setVisibility(View.VISIBLE);
                            chatFragment.imageParametersStyleLabel.setVisibility(View.VISIBLE);
                            if (chatFragment.activityRef == null || chatFragment.activityRef.get() == null) {
                                return;
                            }
                            ((Activity) chatFragment.activityRef.get()).runOnUiThread(new ChatFragmentResetRunnable(chatFragment, 6));
                            return;
                        }
                        if (model != 3) {
                            return;
                        }
                        // Model 3 has only a size, so the quality and style rows and labels are
                        // hidden and reset kind 5 is posted; the bundle is read again from the
                        // same extra.
                        chatFragment.imageParameters = activityResult.getData().getBundleExtra("imageParameters");
                        String string = chatFragment.imageParameters.getString("size");
                        chatFragment.imageParametersModel.setText("DALL·E 2");
                        chatFragment.imageParametersSize.setText(string);
                        chatFragment.imageParametersQuality.setVisibility(View.GONE);
                        chatFragment.imageParametersQualityLabel.setVisibility(View.GONE);
                        chatFragment.imageParametersStyle.setVisibility(View.GONE);
                        chatFragment.imageParametersStyleLabel.setVisibility(View.GONE);
                        if (chatFragment.activityRef == null || chatFragment.activityRef.get() == null) {
                            return;
                        }
                        ((Activity) chatFragment.activityRef.get()).runOnUiThread(new ChatFragmentResetRunnable(chatFragment, 5));
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                // Kinds outside 0 to 7 pass an OK result to AttachResultRunnable kind 0; other
                // result codes are dropped.
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult.getResultCode() == Activity.RESULT_OK && chatFragment.activityRef != null && chatFragment.activityRef.get() != null) {
                    ((Activity) chatFragment.activityRef.get()).runOnUiThread(new AttachResultRunnable(chatFragment, activityResult, 0));
                    return;
                }
                return;
            }
        }
    }
}
