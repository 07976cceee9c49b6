/*
 * Restores the chat fragment's input panels in two steps. Action 0 can run on any thread: it posts
 * a new instance with action 1 to the UI thread of the fragment's activity. Action 1 shows the
 * chat options and tool selection panels, plus the one extra panel that belongs to the selected
 * tool.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;

import store.dynamicapps.aimaven.ChatFragment;

public final class ChatFragmentViewRunnable implements Runnable {
    public final int action;
    public final ChatFragmentClickListener owner;

    public ChatFragmentViewRunnable (ChatFragmentClickListener owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {

        switch (action) {
            case 0:
                ChatFragment fragment = owner.fragment;
                // If the activity reference has been cleared, nothing is posted and the panels
                // stay as they are.
                if (fragment.activityRef.get() != null) {
                    ((Activity) fragment.activityRef.get()).runOnUiThread(new ChatFragmentViewRunnable(owner, 1));
                }
                break;
            default:
                fragment = owner.fragment;
                fragment.chatOptionsLayout.setVisibility(View.VISIBLE);
                fragment.toolSelectionLayout.setVisibility(View.VISIBLE);
                // Tools 8, 9 and 11 share the attached-file view; tools not listed here show no
                // extra panel.
                switch (fragment.selectedTool) {
                    case 7:
                        fragment.imageParametersLayout.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                    case 8:
                    case 9:
                        fragment.attachedFileScrollView.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        fragment.textToSpeechLayout.setVisibility(View.VISIBLE);
                        break;
                }
        }
    }
}
