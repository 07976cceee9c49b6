/*
 * Restores the chat activity's input panels in two steps. Action 0 can run on any thread: it posts
 * a new instance with action 1 to the UI thread of the referenced activity. Action 1 shows the
 * chat options and tool selection panels, plus the extra panel for the selected tool: image
 * parameters for 7, attached file for 8, 9 and 11, and text-to-speech for 12.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;

import store.dynamicapps.aimaven.ChatActivity;

public final class ChatViewRunnable implements Runnable {
    public final int action;
    public final ChatClickListener owner;

    public ChatViewRunnable(ChatClickListener owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() { 
        switch (action) {
            case 0:
                ChatActivity activity = owner.activity;
                // Both the reference itself and its target are checked, so a missing or cleared
                // reference skips the update silently.
                if (activity.activityRef != null && activity.activityRef.get() != null) {
                    ((Activity) activity.activityRef.get()).runOnUiThread(new ChatViewRunnable(owner, 1));
                }
                break;
            default:
                activity = owner.activity;
                activity.chatOptionsLayout.setVisibility(View.VISIBLE);
                activity.toolSelectionLayout.setVisibility(View.VISIBLE);
                switch (activity.selectedTool) {
                    case 7:
                        activity.imageParametersLayout.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                    case 8:
                    case 9:
                        // Unlike the fragment version, both the attached-file layout and its
                        // scroll view are made visible.
                        activity.attachedFileLayout.setVisibility(View.VISIBLE);
                        activity.attachedFileScrollView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // Tool 12 is handled inside default; any other tool gets no extra panel.
                        if (activity.selectedTool == 12) {
                            activity.textToSpeechLayout.setVisibility(View.VISIBLE);
                        }
                }
        }
    }
}
