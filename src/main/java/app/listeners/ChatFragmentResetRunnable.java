package app.listeners;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import util.Helpers;
import store.dynamicapps.aimaven.ChatFragment;

/**
 * Runs one of several chat-screen actions on the fragment, chosen by type.
 */
public final class ChatFragmentResetRunnable implements Runnable {
    public final int type;
    public final ChatFragment fragment;

    public ChatFragmentResetRunnable(ChatFragment chatFragment, int i) {
        this.type = i;
        this.fragment = chatFragment;
    }

    public final void run() {
        int i = this.type;
        ChatFragment chatFragment = this.fragment;
        switch (i) {
            case 0:
                chatFragment.chatOptionsButton.performClick();
                return;
            case 1:
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText((Context) chatFragment.contextRef.get(), "Permission to record audio was denied.", 0).show();
                return;
            case 2:
                chatFragment.imageParameters = null;
                // 8 is View.GONE; parameters are cleared together with hiding their panel so no
                // stale values stay attached.
                chatFragment.imageParametersLayout.setVisibility(8);
                return;
            case 3:
                chatFragment.chatOptionsButton.performClick();
                return;
            // Full reset of the composer after a send or cancel: clears attachment, drafts and
            // speech result, hides all option panels and restores default model, voice and size
            // label.
            case 4:
                chatFragment.attachedFileUri = null;
                chatFragment.pendingMessage = "";
                chatFragment.draftText = "";
                chatFragment.speechResult = null;
                chatFragment.chatInputText.setText("");
                chatFragment.chatInputText.setHint("Chat message");
                chatFragment.chatInputText.setEnabled(true);
                chatFragment.defaultCount = 10;
                chatFragment.lastPrompt = "0 MB";
                TextView textView = chatFragment.attachedFileSizeLabel;
                // Label reads "Size: 0 MB" after the reset.
                Helpers.appendText(new StringBuilder("Size: "), chatFragment.lastPrompt, textView);
                chatFragment.attachedFileLayout.setVisibility(8);
                chatFragment.toolSelectionLayout.setVisibility(8);
                chatFragment.chatOptionsLayout.setVisibility(8);
                chatFragment.textToSpeechLayout.setVisibility(8);
                chatFragment.selectedModel = 0;
                chatFragment.isSubscribed = false;
                chatFragment.isListening = false;
                chatFragment.attachedFileName = "Alloy";
                chatFragment.setLightGrayTextColor();
                return;
            case 5:
                chatFragment.chatOptionsButton.performClick();
                // 0 is View.VISIBLE; opens the image parameter panel after toggling the options
                // menu.
                chatFragment.imageParametersLayout.setVisibility(0);
                return;
            case 6:
                chatFragment.chatOptionsButton.performClick();
                chatFragment.imageParametersLayout.setVisibility(0);
                return;
            case 7:
                chatFragment.chatOptionsButton.performClick();
                return;
            default:
                chatFragment.chatOptionsButton.performClick();
                return;
        }
    }
}
