/*
 * Performs one action on a ChatFragment, chosen by the type given at construction. Types 0, 3, 7
 * and any other unlisted value only simulate a click on the chat options button. Types 5 and 6
 * click it and then show the image parameters panel. Type 2 clears the image parameters and hides
 * that panel, type 1 shows a short toast saying that audio recording permission was denied, and
 * type 4 returns the composer to its idle state.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import util.Helpers;
import store.dynamicapps.aimaven.ChatFragment;

public final class ChatFragmentResetRunnable implements Runnable {
    public final int type;
    public final ChatFragment fragment;

    public ChatFragmentResetRunnable(ChatFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    public final void run() {
        int type = this.type;
        ChatFragment fragment = this.fragment;
        switch (type) {
            case 0:
                fragment.chatOptionsButton.performClick();
                return;
            case 1:
                Toast.makeText((Context) fragment.activityRef.get(), "Permission to record audio was denied.", Toast.LENGTH_SHORT).show();
                return;
            case 2:
                fragment.imageParameters = null;
                // Parameters are cleared together with hiding their panel so no
                // stale values stay attached.
                fragment.imageParametersLayout.setVisibility(View.GONE);
                return;
            case 3:
                fragment.chatOptionsButton.performClick();
                return;
            case 4:
                // Full reset: the attachment, its name, URL and uuid are dropped, and the input is
                // emptied, re-enabled and given its hint back. Tool 10 and model 0 are selected,
                // and the attachment, tool selection, chat options and text-to-speech panels are
                // hidden.
                fragment.attachedFileUri = null;
                fragment.fileName = "";
                fragment.fileUrl = "";
                fragment.voiceOrFileUuid = null;
                fragment.chatInputText.setText("");
                fragment.chatInputText.setHint("Chat message");
                fragment.chatInputText.setEnabled(true);
                fragment.selectedTool = 10;
                fragment.fileSize = "0 MB";
                TextView textView = fragment.attachedFileSizeLabel;
                // The size label is refreshed from "Size: " and the fileSize just reset to "0 MB".
                Helpers.appendText(new StringBuilder("Size: "), fragment.fileSize, textView);
                fragment.attachedFileLayout.setVisibility(View.GONE);
                fragment.toolSelectionLayout.setVisibility(View.GONE);
                fragment.chatOptionsLayout.setVisibility(View.GONE);
                fragment.textToSpeechLayout.setVisibility(View.GONE);
                fragment.selectedModel = 0;
                // Both open flags go false to match the panels hidden above.
                fragment.toolPanelOpen = false;
                fragment.menuOpen = false;
                // "Alloy" is the same name the voice picker returns for its Alloy choice.
                fragment.voice = "Alloy";
                fragment.enableVoiceButton();
                return;
            case 5:
                fragment.chatOptionsButton.performClick();
                // Opens the image parameter panel after toggling the options
                // menu.
                fragment.imageParametersLayout.setVisibility(View.VISIBLE);
                return;
            case 6:
                fragment.chatOptionsButton.performClick();
                fragment.imageParametersLayout.setVisibility(View.VISIBLE);
                return;
            case 7:
                fragment.chatOptionsButton.performClick();
                return;
            default:
                fragment.chatOptionsButton.performClick();
                return;
        }
    }
}
