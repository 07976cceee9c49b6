/*
 * Applies the result of another screen, delivered as an Intent, to a ChatFragment, with an integer
 * kind choosing how. Kind 0 reads the chosen model and sets the input text and selectedTool to
 * match it. Kind 1 attaches a local file and turns the input into a prompt to send it for
 * transcription. Any other kind attaches a new file, an existing upload or a web URL, and then
 * opens the chat options. Kinds other than 0 do nothing unless the fragment still has a live
 * activity and a host callback, which they cast to MainActivity to hide the tab bar.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.Reference;

import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.MainActivity;

public final class IntentHandler implements Runnable {
    public final int kind;
    public final ChatFragment fragment;
    public final Intent intent;

    public IntentHandler(ChatFragment fragment, Intent intent, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Intent intent = this.intent;
        ChatFragment fragment = this.fragment;

        switch(kind)
        {
            case 0:
                String message = fragment.chatInputText.getText().toString();
                // A missing extra gives -1. Like model 2 or any other unlisted value, it reaches
                // the default branch and returns without changing the input or the tool.
                fragment.selectedModel = intent.getIntExtra("selectedModel", -1);

                switch (fragment.selectedModel)
                {
                    case 0:
                        // Models 0 and 1 are text chat: keep the typed message and set
                        // selectedTool to 10.
                        fragment.selectedTool = 10;
                        fragment.chatInputText.setText(message);
                        break;
                    case 1:
                        fragment.selectedTool = 10;
                        fragment.chatInputText.setText(message);
                        break;
                    case 3:
                        // Models 3 and 4 need the imageParameters bundle extra. Without it the
                        // bundle is null, and the following reads throw NullPointerException.
                        fragment.imageParameters = intent.getBundleExtra("imageParameters");
                        fragment.imageParameters.getString("size");
                        String prompt = fragment.imageParameters.getString("prompt");
                        fragment.chatInputText.setText(prompt);
                        // Image models use selectedTool 7 and replace the input with the stored
                        // prompt.
                        fragment.selectedTool = 7;
                        break;
                    case 4:
                        fragment.imageParameters = intent.getBundleExtra("imageParameters");
                        fragment.imageParameters.getString("size");
                        // Model 4 also calls equalsIgnoreCase on the quality and style strings, so
                        // those keys must be present in the bundle as well.
                        fragment.imageParameters.getString("quality").equalsIgnoreCase("standard");
                        fragment.imageParameters.getString("style").equalsIgnoreCase("vivid");
                        String promptDalle3 = fragment.imageParameters.getString("prompt");
                        fragment.chatInputText.setText(promptDalle3);
                        fragment.selectedTool = 7;
                        break;
                    default:
                        return;
                }
                break;
            // Kind 1 sets the fragment up to send a local file on its own. Voice input is
            // disabled, the text input is disabled with a hint to press send, and the send button
            // is shown and enabled.
            case 1:
                if(fragment.activityRef != null) {
                    if(fragment.activityRef.get() != null) {
                        LayoutHost hostCallback = fragment.callback;

                        if (hostCallback != null) {
                            ((MainActivity)hostCallback).setTabLayoutHidden(true);
                            fragment.resetInput();

                            fragment.selectedTool = intent.getIntExtra("tool", -1);
                            fragment.menuOpen = true;

                            fragment.attachedFileLayout.setVisibility(View.VISIBLE);
                            fragment.toolSelectionLayout.setVisibility(View.GONE);
                            fragment.chatOptionsLayout.setVisibility(View.VISIBLE);

                            fragment.disableVoiceButton();

                            // fileUrl is cleared because this path always attaches a local file
                            // taken from the uri extra.
                            fragment.fileUrl = null;
                            fragment.attachedFileUri = intent.getParcelableExtra("uri");
                            // The display name is derived from the Uri through getFileName rather
                            // than read from an extra.
                            fragment.fileName = fragment.getFileName(fragment.attachedFileUri);
                            fragment.selectedTool = intent.getIntExtra("tool", -1);
                            fragment.fileSize = intent.getStringExtra("fileSize");
                            fragment.attachedFileNameLabel.setText("Attached file: " + fragment.fileName);
                            fragment.attachedFileSizeLabel.setText("Size: " + fragment.fileSize);
                            fragment.attachedFileLayout.setVisibility(View.VISIBLE);
                            fragment.attachedFileNameLabel.setVisibility(View.VISIBLE);
                            fragment.attachedFileScrollView.setVisibility(View.VISIBLE);
                            fragment.documentContextLayout.setVisibility(View.GONE);
                            fragment.chatInputText.setHint("Press send to transcribe");
                            fragment.chatInputText.setEnabled(false);
                            fragment.chatSendButton.setVisibility(View.VISIBLE);
                            fragment.chatSendButton.setEnabled(true);

                            // Once the views are set, a ChatFragmentResetRunnable of kind 8 is
                            // posted to the activity's UI thread. The activity is checked again
                            // first, since the reference may have been cleared in the meantime.
                            Reference activityRef = fragment.activityRef;
                            if (activityRef != null && activityRef.get() != null) {
                                ((Activity) fragment.activityRef.get()).runOnUiThread(new ChatFragmentResetRunnable(fragment, 8));
                            }
                        }
                    }
                }
                break;
            // Every kind other than 0 and 1 lands here.
            default:
                if(fragment.activityRef != null) {
                    if(fragment.activityRef.get() != null) {
                        LayoutHost hostCallback = fragment.callback;

                        if (hostCallback != null) {
                            ((MainActivity)hostCallback).setTabLayoutHidden(true);
                            // The normal chat hint is restored, which undoes the transcription
                            // hint that kind 1 sets.
                            fragment.chatInputText.setHint("Chat message");
                            fragment.resetInput();

                            fragment.menuOpen = true;

                            fragment.attachedFileLayout.setVisibility(View.VISIBLE);
                            fragment.toolSelectionLayout.setVisibility(View.GONE);
                            fragment.documentContextLayout.setVisibility(View.GONE);
                            fragment.chatOptionsLayout.setVisibility(View.VISIBLE);

                            // The voice button is enabled here, unlike kind 1, which disables it.
                            fragment.enableVoiceButton();
                            // When the previous tool was 3 or 4, clear the input so a leftover
                            // image prompt is not sent with the file. This check must run before
                            // selectedTool is overwritten below.
                            if(fragment.selectedTool == 3 || fragment.selectedTool == 4) {fragment.chatInputText.setText("");}
                            fragment.selectedTool = intent.getIntExtra("tool", -1);

                            fragment.attachedFileLayout.setVisibility(View.VISIBLE);

                            // A URL attachment stores the URL as both fileUrl and fileName and
                            // labels it Web URL. It hides the size label, whose text is still set
                            // to 0 MB.
                            boolean isByURL = intent.getBooleanExtra("fileByURL", false);
                            if(isByURL) {
                                fragment.fileUrl = intent.getStringExtra("fileURL");
                                fragment.fileName = intent.getStringExtra("fileURL");
                                fragment.fileSize = "0 MB";
                                fragment.attachedFileNameLabel.setText("Web URL: " + fragment.fileName);
                                fragment.attachedFileNameLabel.setVisibility(View.VISIBLE);
                                fragment.attachedFileSizeLabel.setVisibility(View.GONE);
                                fragment.attachedFileSizeLabel.setText("Size: " + "0 MB");
                            }

                            else {
                                // existingFile chooses between two sources. One is an upload
                                // already known by its fileUuid extra, with its stored name and
                                // size. The other is a new local file read from the uri extra,
                                // whose name comes from getFileName.
                                boolean existingFile = intent.getBooleanExtra("existingFile", false);

                                // fileUrl stays set only for URL attachments; file attachments
                                // clear it.
                                fragment.fileUrl = null;

                                if(existingFile) {
                                    fragment.fileName = intent.getStringExtra("fileName");
                                    fragment.voiceOrFileUuid = intent.getStringExtra("fileUuid");
                                    fragment.fileSize = intent.getStringExtra("fileSize");
                                    fragment.selectedTool = intent.getIntExtra("tool", -1);

                                    fragment.attachedFileNameLabel.setText("Attached file: " + fragment.fileName);
                                    fragment.attachedFileNameLabel.setVisibility(View.VISIBLE);

                                } else {
                                    fragment.attachedFileUri = intent.getParcelableExtra("uri");
                                    fragment.fileName = fragment.getFileName(fragment.attachedFileUri);
                                    fragment.selectedTool = intent.getIntExtra("tool", -1);
                                    fragment.fileSize = intent.getStringExtra("fileSize");
                                    fragment.attachedFileNameLabel.setText("Attached file: " + fragment.fileName);
                                    fragment.attachedFileNameLabel.setVisibility(View.VISIBLE);
                                }

                            }

                            if(fragment.selectedTool == 9) {fragment.documentContextLayout.setVisibility(View.GONE);}

                            fragment.attachedFileLayout.setVisibility(View.VISIBLE);
                            fragment.attachedFileScrollView.setVisibility( View.VISIBLE);
                            // performClick runs the chat options button's click listener as if the
                            // user had tapped it. It comes last so that the listener sees the
                            // attachment views already set.
                            fragment.chatOptionsButton.performClick();
                        }
                    }
                }
                break;
        }
    }
}
