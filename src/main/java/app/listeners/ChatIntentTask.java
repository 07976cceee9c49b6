/*
 * Runnable that copies an Intent's extras into a ChatActivity's public fields and views, with type
 * choosing the branch. Type 0 attaches a file, either a stored one named by its name and uuid
 * extras or one given as a Uri. It then shows the options panel and presses send at once. Type 1
 * attaches a file or a web URL and adjusts the input for the chosen tool, without sending. Any
 * other type sets the selected model from the "selectedModel" extra and switches the tool to 10.
 * Every branch changes views, so it has to run on the UI thread.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import util.Helpers;
import store.dynamicapps.aimaven.ChatActivity;

public final class ChatIntentTask implements Runnable {
    public final int type;

    public final ChatActivity activity;
    public final Intent intent;

    /**
     * The type is fixed here. Only 0 and 1 have their own branches; every other value, including
     * negatives, takes the model branch.
     */
    public ChatIntentTask(ChatActivity activity, Intent intent, int i) {
        this.type = i;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        int i = this.type;
        Intent intent = this.intent;
        ChatActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.chatInputText.setHint("Chat message");
                activity.selectedTool = intent.getIntExtra("tool", -1);
                // resetInput() runs with the intent's tool, then selectedTool is forced to 11
                // before the attachment views are refreshed; the intent's tool is read again
                // below, so the final value is the intent's "tool" extra, or -1 when it is absent.
                activity.resetInput();
                activity.selectedTool = 11;
                // Hiding toolSelectionLayout and showing chatOptionsLayout puts the options panel
                // in place of the tool list.
                activity.menuOpen = true;
                activity.toolSelectionLayout.setVisibility(View.GONE);
                activity.chatOptionsLayout.setVisibility(View.VISIBLE);
                activity.enableVoiceButton();
                activity.hideRealTimeSwitch();
                boolean existingFile = intent.getBooleanExtra("existingFile", false);
                // fileUrl is cleared so that a web URL attached earlier does not stay with this
                // file.
                activity.fileUrl = null;
                // For a stored file, the name, uuid and size all come from extras and fileUri is
                // left as it was. For a Uri, the name comes from getFileName and fileUuid is left
                // as it was.
                if (existingFile) {
                    activity.fileName = intent.getStringExtra("fileName");
                    activity.fileUuid = intent.getStringExtra("fileUuid");
                    activity.fileSize = intent.getStringExtra("fileSize");
                    activity.selectedTool = intent.getIntExtra("tool", -1);
                    Helpers.appendText(new StringBuilder("File name: "), activity.fileName, activity.attachedFileNameLabel);
                    activity.attachedFileSizeLabel.setVisibility(View.VISIBLE);
                } else {
                    activity.fileUri = (Uri) intent.getParcelableExtra("uri");
                    activity.fileName = activity.getFileName(activity.fileUri);
                    activity.selectedTool = intent.getIntExtra("tool", -1);
                    activity.selectedTool = intent.getIntExtra("tool", -1);
                    activity.fileSize = intent.getStringExtra("fileSize");
                    Helpers.appendText(new StringBuilder("File name: "), activity.fileName, activity.attachedFileNameLabel);
                    activity.attachedFileSizeLabel.setVisibility(View.VISIBLE);
                }
                // Both branches reach this line. A missing "fileSize" extra passes null into the
                // size label text.
                Helpers.appendText(new StringBuilder("Size: "), activity.fileSize, activity.attachedFileSizeLabel);
                activity.documentContextLayout.setVisibility(View.VISIBLE);
                activity.attachedFileLayout.setVisibility(View.VISIBLE);
                activity.attachedFileScrollView.setVisibility(View.VISIBLE);
                // performClick runs the send button's listener at once, so every attachment field
                // above must already be set.
                activity.sendButton.performClick();
                return;
            case 1:
                // The previous tool decides this step: with tool 3 or 4 the typed text is cleared
                // before the intent's tool replaces it.
                i = activity.selectedTool;
                if (3 == i || i == 4) {
                    activity.chatInputText.setText("");
                }
                activity.selectedTool = intent.getIntExtra("tool", -1);
                activity.attachedFileScrollView.setVisibility(View.VISIBLE);
                // For a URL, fileName holds the URL itself and the size is fixed at "0 MB". The
                // size label is hidden but still set, so it reads "Size: 0 MB" if it is shown
                // later. fileUri and fileUuid are not touched.
                boolean web = intent.getBooleanExtra("fileByURL", false);
                if (web) {
                    activity.fileUrl = intent.getStringExtra("fileURL");
                    activity.fileName = intent.getStringExtra("fileURL");
                    activity.fileSize = "0 MB";
                    Helpers.appendText(new StringBuilder("Web URL: "), activity.fileName, activity.attachedFileNameLabel);
                    activity.attachedFileSizeLabel.setVisibility(View.GONE);
                    activity.attachedFileSizeLabel.setText("Size: 0 MB");
                } else {
                    boolean existing = intent.getBooleanExtra("existingFile", false);
                    activity.fileUrl = null;
                    if (existing) {
                        activity.fileName = intent.getStringExtra("fileName");
                        activity.fileUuid = intent.getStringExtra("fileUuid");
                        activity.fileSize = intent.getStringExtra("fileSize");
                        activity.selectedTool = intent.getIntExtra("tool", -1);
                        Helpers.appendText(new StringBuilder("File name: "), activity.fileName, activity.attachedFileNameLabel);
                        activity.attachedFileSizeLabel.setVisibility(View.VISIBLE);
                        StringBuilder stringBuilder = new StringBuilder("Size: ");
                        stringBuilder.append(activity.fileSize);
                        activity.attachedFileSizeLabel.setText(stringBuilder.toString());
                    } else {
                        activity.fileUri = (Uri) intent.getParcelableExtra("uri");
                        activity.fileName = activity.getFileName(activity.fileUri);
                        activity.selectedTool = intent.getIntExtra("tool", -1);
                        activity.fileSize = intent.getStringExtra("fileSize");
                        Helpers.appendText(new StringBuilder("File name: "), activity.fileName, activity.attachedFileNameLabel);
                        activity.attachedFileSizeLabel.setVisibility(View.VISIBLE);
                        activity.attachedFileSizeLabel.setText("Size: " + activity.fileSize);
                    }
                }
                // Tools other than 8, 9 and 11 leave documentContextLayout as it was.
                int tool = activity.selectedTool;
                // Tool 8 disables the input and fills it with the prefix and the name, for example
                // "Sound to text:\nclip.m4a".
                if (tool == 9) {
                    activity.documentContextLayout.setVisibility(View.GONE);
                } else if (tool == 8) {
                    activity.documentContextLayout.setVisibility(View.GONE);
                    activity.chatInputText.setEnabled(false);
                    activity.chatInputText.setText("Sound to text:\n" + activity.fileName);
                } else if (tool == 11) {
                    activity.documentContextLayout.setVisibility(View.VISIBLE);
                }
                return;
            default:
                String inputText = activity.chatInputText.getText().toString();
                // selectedModel takes the extra before it is checked. Any value other than 0 or 1,
                // such as -1 when the extra is absent, stays stored, and the method returns before
                // the tool changes.
                i = intent.getIntExtra("selectedModel", -1);
                activity.selectedModel = i;
                if (i != 0) {
                    if (i != 1) {
                        return;
                    }
                    activity.selectedModel = 1;
                } else {
                    activity.selectedModel = 0;
                }
                // Only models 0 and 1 get here. After the tool is set to 10, the text read at the
                // start of this branch is written back unchanged.
                activity.selectedTool = 10;
                activity.chatInputText.setText(inputText);
                return;
        }
    }
}
