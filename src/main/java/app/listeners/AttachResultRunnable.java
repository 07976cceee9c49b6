/*
 * Applies the result of an attach-file activity to a ChatFragment's chat input area. The selector
 * set at construction picks one of two paths. Selector 0 takes a web URL, an already uploaded file
 * or a new local file, and leaves voice input enabled. Any other selector acts only on a RESULT_OK
 * result, and then locks the text input so that pressing send transcribes the attached file. Both
 * paths copy Intent extras into the fragment's public fields and switch layout visibility, and
 * both end with a programmatic click on the chat options button.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import store.dynamicapps.aimaven.ChatFragment;

/**
 * The class keeps only its three constructor arguments and does all its work on the fragment's
 * public views and fields, so run must execute on the thread that owns those views.
 */
public final class AttachResultRunnable implements Runnable {
    /**
     * 0 selects the general attachment path, and every other value selects the transcription path
     * under default.
     */
    public final int selector;
    public final ChatFragment fragment;
    public final androidx.activity.result.ActivityResult result;

    public AttachResultRunnable(ChatFragment fragment, androidx.activity.result.ActivityResult result, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            // The hint, resetInput and layout changes run before the Intent is examined. A result
            // with no data therefore still opens the options panel and shows the attachment area,
            // but it changes no attachment field.
            case 0:
                this.fragment.chatInputText.setHint("Chat message");
                this.fragment.resetInput();
                this.fragment.menuOpen = true;
                this.fragment.attachedFileLayout.setVisibility(View.VISIBLE);
                this.fragment.toolSelectionLayout.setVisibility(View.GONE);
                this.fragment.documentContextLayout.setVisibility(View.GONE);
                this.fragment.chatOptionsLayout.setVisibility(View.VISIBLE);

                this.fragment.enableVoiceButton();

                androidx.activity.result.ActivityResult attachResult = this.result;
                Intent attachData = attachResult.getData();
                if (attachData != null) {
                    // Tools 3 and 4 leave text in the input that no longer applies once a file is
                    // attached, so it is cleared before selectedTool is overwritten.
                    if (this.fragment.selectedTool == 3 || this.fragment.selectedTool == 4) {
                        this.fragment.chatInputText.setText("");
                    }
                    // The result's tool id replaces the previous one, and it is -1 when the extra
                    // is absent. It is set before the source branches, so the URL branch, which
                    // never reads tool again, still records it.
                    this.fragment.selectedTool = attachData.getIntExtra("tool", -1);


                    this.fragment.attachedFileLayout.setVisibility(View.VISIBLE);
                    // The sources are checked in a fixed order: fileByURL wins over existingFile,
                    // and a new local file is assumed when neither flag is true.
                    if(attachData.getBooleanExtra("fileByURL", false)){
                        this.fragment.fileUrl = attachData.getStringExtra("fileURL");
                        // On the URL path, fileUrl and fileName both hold the same string, the
                        // size is fixed at 0 MB, and the size label is hidden. The name label then
                        // reads "Web URL: " followed by that string.
                        this.fragment.fileName = attachData.getStringExtra("fileURL");
                        this.fragment.fileSize = "0 MB";
                        this.fragment.attachedFileNameLabel.setText("Web URL: " + this.fragment.fileName);
                        this.fragment.attachedFileNameLabel.setVisibility(View.VISIBLE);
                        this.fragment.attachedFileSizeLabel.setVisibility(View.GONE);
                        this.fragment.attachedFileSizeLabel.setText("Size: 0 MB");
                    }
                    else {
                        // An already uploaded file is referred to by its uuid; fileUrl is
                        // cleared so no URL is sent with it.
                        if(attachData.getBooleanExtra("existingFile", false)){
                            this.fragment.fileUrl = null;
                            this.fragment.fileName = attachData.getStringExtra("fileName");
                            this.fragment.voiceOrFileUuid = attachData.getStringExtra("fileUuid");
                            this.fragment.fileSize = attachData.getStringExtra("fileSize");
                            this.fragment.selectedTool = attachData.getIntExtra("tool", -1);
                            this.fragment.attachedFileNameLabel.setText("Attached file: " + this.fragment.fileName);
                            this.fragment.attachedFileNameLabel.setVisibility(View.VISIBLE);
                        }
                        else{
                            this.fragment.fileUrl = null;
                            // A new local file is carried as a content Uri, and its display name
                            // comes from the fragment's getFileName lookup on that Uri. fileUrl is
                            // nulled above so that no URL accompanies it.
                            this.fragment.attachedFileUri = attachData.getParcelableExtra("uri");
                            this.fragment.fileName = this.fragment.getFileName(this.fragment.attachedFileUri);
                            this.fragment.selectedTool = attachData.getIntExtra("tool", -1);
                            // getStringExtra returns null when the extra is absent, so fileSize
                            // can be null here.
                            this.fragment.fileSize = attachData.getStringExtra("fileSize");
                            this.fragment.attachedFileNameLabel.setText("Attached file: " + this.fragment.fileName);
                            this.fragment.attachedFileNameLabel.setVisibility(View.VISIBLE);
                        }
                    }
                    // With tool 9, the document context panel stays hidden once the tool id is
                    // known.
                    if(this.fragment.selectedTool == 9){
                        this.fragment.documentContextLayout.setVisibility(View.GONE);
                    }
                    this.fragment.attachedFileLayout.setVisibility(View.VISIBLE);
                    this.fragment.attachedFileScrollView.setVisibility(View.VISIBLE);
                    // The click runs the options button's own handler after every field above is
                    // set, so that handler sees the new attachment state and the menuOpen value
                    // set at the start of this case.
                    this.fragment.chatOptionsButton.performClick();

                }
                return;

            // A canceled or failed result changes nothing on the fragment. Only RESULT_OK enters
            // the block.
            default:

                if (this.result.getResultCode() == Activity.RESULT_OK) {
                    this.fragment.resetInput();
                    this.fragment.menuOpen = true;
                    this.fragment.attachedFileLayout.setVisibility(View.VISIBLE);
                    this.fragment.toolSelectionLayout.setVisibility(View.GONE);

                    this.fragment.chatOptionsLayout.setVisibility(View.VISIBLE);
                    // Voice input is turned off on this path, while case 0 turns it on.
                    this.fragment.disableVoiceButton();

                    Intent data = this.result.getData();
                    if (data != null) {
                        this.fragment.fileUrl = null;
                        this.fragment.attachedFileUri = data.getParcelableExtra("uri");
                        this.fragment.fileName = this.fragment.getFileName(this.fragment.attachedFileUri);
                        this.fragment.selectedTool = data.getIntExtra("tool", -1);
                        this.fragment.fileSize = data.getStringExtra("fileSize");
                        this.fragment.attachedFileNameLabel.setText("Attached file: " + this.fragment.fileName);
                        // This path also writes the size label. A fileSize extra of "2.4 MB" gives
                        // "Size: 2.4 MB", and a missing extra gives "Size: null" through string
                        // concatenation.
                        this.fragment.attachedFileSizeLabel.setText("Size: " + this.fragment.fileSize);
                        this.fragment.attachedFileLayout.setVisibility(View.VISIBLE);
                        this.fragment.attachedFileNameLabel.setVisibility(View.VISIBLE);
                        this.fragment.attachedFileScrollView.setVisibility(View.VISIBLE);
                        this.fragment.documentContextLayout.setVisibility(View.GONE);

                        // Disable the chat input; sending transcribes the attached file
                        this.fragment.chatInputText.setHint("Press send to transcribe");
                        this.fragment.chatInputText.setEnabled(false);
                        // Send stays visible and enabled while the text box is disabled, so the
                        // attached file can still be submitted with no typed text.
                        this.fragment.chatSendButton.setVisibility(View.VISIBLE);
                        this.fragment.chatSendButton.setEnabled(true);
                        this.fragment.chatOptionsButton.performClick();
                    }
                }
                return;

        }
    }
}
