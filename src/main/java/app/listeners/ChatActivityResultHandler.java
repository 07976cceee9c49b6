/*
 * Applies the result returned from another screen to the chat screen, and mode picks the path: 0
 * handles a file attachment and any other value handles image-generation settings. For an
 * attachment it resets the input and opens the attachment panel. If data came back, it also stores
 * the file's URI, name, tool and size on the activity, fills the labels, locks the text field and
 * fires the send button. For image settings it selects tool 7 and stores the chosen model and
 * parameter bundle. It then copies the prompt into the input, and for models 3 and 4 fills the
 * parameter labels and posts a ChatUiRunnable.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import store.dynamicapps.aimaven.ChatActivity;

public final class ChatActivityResultHandler implements Runnable {

    public final ChatActivity activity;
    public final androidx.activity.result.ActivityResult result;
    /**
     * A value of 0 takes the attachment path; every other value takes the image-parameters path.
     */
    public final int mode;

    public ChatActivityResultHandler(final ChatActivity activity, final androidx.activity.result.ActivityResult result, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.activity.resetInput();
                // The layout, menu and voice-button changes below run whether or not data came
                // back; only the stored file fields and labels depend on it.
                final Intent data = this.result.getData();
                this.activity.attachedFileLayout.setVisibility(View.VISIBLE);
                this.activity.menuOpen = true;
                this.activity.hideRealTimeSwitch();
                this.activity.toolSelectionLayout.setVisibility(View.GONE);
                this.activity.chatOptionsLayout.setVisibility(View.VISIBLE);
                this.activity.disableVoiceButton();
                if (data != null) {
                    // fileUrl is cleared so the attachment is described only by the fileUri taken
                    // from this result.
                    this.activity.fileUrl = null;
                    this.activity.fileUri = data.getParcelableExtra("uri");
                    this.activity.fileName = this.activity.getFileName(this.activity.fileUri);
                    // If the "tool" extra is missing, selectedTool becomes -1.
                    this.activity.selectedTool = data.getIntExtra("tool", -1);
                    this.activity.fileSize = data.getStringExtra("fileSize");
                    final TextView fileName = this.activity.attachedFileNameLabel;
                    final StringBuilder nameBuilder = new StringBuilder("File name: ");
                    nameBuilder.append(this.activity.fileName);
                    fileName.setText(nameBuilder.toString());
                    final TextView fileSize = this.activity.attachedFileSizeLabel;
                    final StringBuilder sizeBuilder = new StringBuilder("Size: ");
                    sizeBuilder.append(this.activity.fileSize);
                    fileSize.setText(sizeBuilder.toString());
                    this.activity.attachedFileLayout.setVisibility(View.VISIBLE);
                    this.activity.attachedFileNameLabel.setVisibility(View.VISIBLE);
                    this.activity.attachedFileSizeLabel.setVisibility(View.VISIBLE);
                    this.activity.attachedFileScrollView.setVisibility(View.VISIBLE);
                    this.activity.documentContextLayout.setVisibility(View.GONE);
                    this.activity.chatInputText.setHint("Press send to transcribe");
                    // The field is disabled before performClick, which runs the send button's
                    // click handler at once, so the file goes out with no further typing; the hint
                    // explains the locked field.
                    this.activity.chatInputText.setEnabled(false);
                    this.activity.sendButton.performClick();
                }
                return;
            default:
                this.activity.chatInputText.setHint("Enter image description here");
                this.activity.resetInput();
                // Tool 7 is set before the payload is read, so it holds even when the result
                // carries no data.
                this.activity.selectedTool = 7;
                this.activity.menuOpen = true;
                this.activity.toolPanelOpen = true;
                this.activity.hideRealTimeSwitch();
                this.activity.enableVoiceButton();
                final Intent payload = this.result.getData();
                if (payload != null) {
                    // If "selectedModel" is missing, -1 is stored and falls to the default branch
                    // below, which fills no labels.
                    final int type = payload.getIntExtra("selectedModel", -1);
                    this.activity.selectedModel = type;
                    this.activity.imageParameters = payload.getBundleExtra("imageParameters");
                    // getBundleExtra returns null when the extra is absent, so this line requires
                    // every result with data to include the imageParameters bundle.
                    final String prompt = this.activity.imageParameters.getString("prompt");
                    this.activity.chatInputText.setText(prompt);
                    final int model = this.activity.selectedModel;
                    // Model 3 fills only the model and size labels; model 4 also fills quality and
                    // style; any other model leaves the labels as they were.
                    switch (model) {
                        case 3:
                            this.activity.imageParameters = payload.getBundleExtra("imageParameters");
                            final String size = this.activity.imageParameters.getString("size");
                            this.activity.imageParametersModel.setText("DALL·E 2");
                            this.activity.imageParametersSize.setText(size);
                            this.activity.runOnUiThread(new ChatUiRunnable(this.activity, 16));
                            return;
                        case 4:
                            this.activity.imageParametersModel.setText("DALL·E 3");
                            this.activity.imageParametersSize.setText(this.activity.imageParameters.getString("size"));
                            this.activity.imageParametersQuality.setText(this.activity.imageParameters.getString("quality"));
                            this.activity.imageParametersStyle.setText(this.activity.imageParameters.getString("style"));
                            this.activity.runOnUiThread(new ChatUiRunnable(this.activity, 17));
                            return;
                        default:
                            return;
                    }
                }
                return;
        }
    }
}
