package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import util.Helpers;
import store.dynamicapps.aimaven.ChatActivity;

/**
 * Runnable that applies a chat-screen intent result to ChatActivity; type chooses the branch: 0
 * attaches a file and sends at once, 1 attaches a file or web URL for review, anything else
 * switches the model.
 */
public final class ChatIntentTask implements Runnable {
    public final int type;

    public final ChatActivity activity;
    public final Intent intent;

    public ChatIntentTask(ChatActivity chatActivity, Intent intent, int i) {
        this.type = i;
        this.activity = chatActivity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        int i = this.type;
        Intent intent = this.intent;
        ChatActivity chatActivity = this.activity;
        // Branches write ChatActivity fields and views directly, so this must run on the UI
        // thread.
        switch (i) {
            case 0:
                chatActivity.messageInput.setHint("Chat message");
                chatActivity.selectedTool = intent.getIntExtra("tool", -1);
                // applyTool() runs with the intent's tool, then selectedTool is forced to 11
                // before the attachment views are refreshed; the intent's tool is read again
                // below, so the final value is the intent's "tool" extra, or -1 when it is absent.
                chatActivity.applyTool();
                chatActivity.selectedTool = 11;
                chatActivity.menuOpen = true;
                chatActivity.toolsView.setVisibility(View.GONE);
                chatActivity.attachmentView.setVisibility(View.VISIBLE);
                chatActivity.refreshInput();
                chatActivity.refreshAttachment();
                boolean hasExtra = intent.getBooleanExtra("existingFile", false);
                // fileUrl is cleared so a web URL from an earlier type 1 attachment is not sent
                // with this file.
                chatActivity.fileUrl = null;
                // "existingFile" means the file was already known: name, fileUuid and size come as
                // extras. Otherwise the name is resolved from the "uri" extra and fileUuid keeps
                // its previous value.
                if (hasExtra) {
                    chatActivity.fileName = intent.getStringExtra("fileName");
                    chatActivity.fileUuid = intent.getStringExtra("fileUuid");
                    chatActivity.fileSize = intent.getStringExtra("fileSize");
                    chatActivity.selectedTool = intent.getIntExtra("tool", -1);
                    Helpers.appendText(new StringBuilder("File name: "), chatActivity.fileName, chatActivity.fileNameView);
                    chatActivity.fileSizeView.setVisibility(View.VISIBLE);
                } else {
                    chatActivity.fileUri = (Uri) intent.getParcelableExtra("uri");
                    chatActivity.fileName = chatActivity.getFileName(chatActivity.fileUri);
                    chatActivity.selectedTool = intent.getIntExtra("tool", -1);
                    chatActivity.selectedTool = intent.getIntExtra("tool", -1);
                    chatActivity.fileSize = intent.getStringExtra("fileSize");
                    Helpers.appendText(new StringBuilder("File name: "), chatActivity.fileName, chatActivity.fileNameView);
                    chatActivity.fileSizeView.setVisibility(View.VISIBLE);
                }
                // Both branches share this size line; a missing "fileSize" extra leaves fileSize
                // null and the label ends in "null".
                Helpers.appendText(new StringBuilder("Size: "), chatActivity.fileSize, chatActivity.fileSizeView);
                chatActivity.attachmentOptionsView.setVisibility(View.VISIBLE);
                chatActivity.attachmentIconView.setVisibility(View.VISIBLE);
                chatActivity.attachmentFrameView.setVisibility(View.VISIBLE);
                // Sending is triggered here, after every attachment field and view is set, so the
                // send handler reads this attachment.
                chatActivity.sendButton.performClick();
                return;
            case 1:
                i = chatActivity.selectedTool;
                // Tools 3 and 4 leave text in the input that must not carry over to the new
                // attachment, so it is cleared before selectedTool changes.
                if (3 == i || i == 4) {
                    chatActivity.messageInput.setText("");
                }
                chatActivity.selectedTool = intent.getIntExtra("tool", -1);
                chatActivity.attachmentFrameView.setVisibility(View.VISIBLE);
                // A web URL attachment has no uuid or size: the URL fills both fileUrl and
                // fileName, and size is fixed at "0 MB" with its label hidden.
                boolean web = intent.getBooleanExtra("fileByURL", false);
                if (web) {
                    chatActivity.fileUrl = intent.getStringExtra("fileURL");
                    chatActivity.fileName = intent.getStringExtra("fileURL");
                    chatActivity.fileSize = "0 MB";
                    Helpers.appendText(new StringBuilder("Web URL: "), chatActivity.fileName, chatActivity.fileNameView);
                    chatActivity.fileSizeView.setVisibility(View.GONE);
                    chatActivity.fileSizeView.setText("Size: 0 MB");
                } else {
                    boolean hasExtra2 = intent.getBooleanExtra("existingFile", false);
                    // fileUrl is nulled on the file path so a URL from an earlier attachment does
                    // not stay attached.
                    chatActivity.fileUrl = null;
                    if (hasExtra2) {
                        chatActivity.fileName = intent.getStringExtra("fileName");
                        chatActivity.fileUuid = intent.getStringExtra("fileUuid");
                        chatActivity.fileSize = intent.getStringExtra("fileSize");
                        chatActivity.selectedTool = intent.getIntExtra("tool", -1);
                        Helpers.appendText(new StringBuilder("File name: "), chatActivity.fileName, chatActivity.fileNameView);
                        chatActivity.fileSizeView.setVisibility(View.VISIBLE);
                        StringBuilder stringBuilder = new StringBuilder("Size: ");
                        stringBuilder.append(chatActivity.fileSize);
                        chatActivity.fileSizeView.setText(stringBuilder.toString());
                    } else {
                        chatActivity.fileUri = (Uri) intent.getParcelableExtra("uri");
                        chatActivity.fileName = chatActivity.getFileName(chatActivity.fileUri);
                        chatActivity.selectedTool = intent.getIntExtra("tool", -1);
                        chatActivity.fileSize = intent.getStringExtra("fileSize");
                        Helpers.appendText(new StringBuilder("File name: "), chatActivity.fileName, chatActivity.fileNameView);
                        chatActivity.fileSizeView.setVisibility(View.VISIBLE);
                        chatActivity.fileSizeView.setText("Size: " + chatActivity.fileSize);
                    }
                }
                // Tools other than 8, 9 and 11 leave attachmentOptionsView as it was.
                int tool = chatActivity.selectedTool;
                if (tool == 9) {
                    chatActivity.attachmentOptionsView.setVisibility(View.GONE);
                } else if (tool == 8) {
                    chatActivity.attachmentOptionsView.setVisibility(View.GONE);
                    // Tool 8 locks the input and fills it with the file name; nothing here enables
                    // it again.
                    chatActivity.messageInput.setEnabled(false);
                    chatActivity.messageInput.setText("Sound to text:\n" + chatActivity.fileName);
                } else if (tool == 11) {
                    chatActivity.attachmentOptionsView.setVisibility(View.VISIBLE);
                }
                return;
            default:
                String str = chatActivity.messageInput.getText().toString();
                // Only 0 and 1 are accepted. For any other value, including -1 when the extra is
                // absent, selectedModel keeps that value and the method returns before
                // selectedTool and the text are reset.
                i = intent.getIntExtra("selectedModel", -1);
                chatActivity.selectedModel = i;
                if (i != 0) {
                    if (i != 1) {
                        return;
                    }
                    chatActivity.selectedModel = 1;
                } else {
                    chatActivity.selectedModel = 0;
                }
                // Tool 10 is set for a model change, and the text read before the switch is
                // written back.
                chatActivity.selectedTool = 10;
                chatActivity.messageInput.setText(str);
                return;
        }
    }
}
