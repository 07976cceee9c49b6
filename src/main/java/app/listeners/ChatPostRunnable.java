/*
 * Applies the UI and message-state changes that ChatClickListener posts to the UI thread, chosen
 * by an action code. Codes 0 and 1 mark the last entry of activity.messages as settled and notify
 * the adapter; code 1 also decides whether the thread id survives. Code 2 opens the document panel
 * with the attachment strip, and any other code closes every option panel. These branches keep the
 * activity's menuOpen and toolPanelOpen flags in step with the options button icon.
 */
package app.listeners;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.R;

public final class ChatPostRunnable implements Runnable {
    public final int action;
    public final ChatClickListener listener;

    public ChatPostRunnable(ChatClickListener listener, int action) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int action = this.action;
        ChatActivity activity = (this.listener).activity;
        ArrayList messages = activity.messages;
        // Rejected empty send: the last message, if any, is forced into a finished, non-loading
        // state. The toast is shown even when the list is empty.
        if (action == 0) {
            if (messages != null && messages.size() > 0) {
                ChatMessage message = (ChatMessage) util.Helpers.getFromEnd(activity.messages, 1);
                message.pending = false;
                message.failed = false;
                message.complete = true;
                message.loading = false;
                message.spinning = false;
                message.finished = true;
                activity.notifyMessageChanged(activity.messages.size() - 1);
            }
            Toast.makeText((Context) activity.activityRef.get(), "Chat message cannot be empty.", Toast.LENGTH_SHORT).show();
        } else if (action == 1) {
            ChatMessage message;
            int index;
            // Stop: the last message is settled the same way. Its finished flag is now set, so it
            // can never be the entry that keeps the thread.
            if (messages != null && messages.size() > 0) {
                message = (ChatMessage) util.Helpers.getFromEnd(activity.messages, 1);
                message.pending = false;
                message.failed = false;
                message.complete = true;
                message.loading = false;
                message.spinning = false;
                message.finished = true;
                activity.notifyMessageChanged(activity.messages.size() - 1);

                // The thread is dropped unless some reply finished normally
                int clearThread = 1;
                // Only odd indices from 1 are checked. With five messages the loop looks at 1 and
                // 3. If neither is complete, unfinished and not failed, threadId becomes null.
                for (index = 1; index < activity.messages.size(); index += 2) {
                    boolean stopped = ((ChatMessage) activity.messages.get(index)).finished;

                    boolean error = ((ChatMessage) activity.messages.get(index)).failed;
                    boolean complete = ((ChatMessage) activity.messages.get(index)).complete;
                    if (!stopped && complete && !error) {
                        clearThread = 0;
                        break;
                    }
                }

                if (clearThread != 0) {
                    activity.threadId = null;
                }
            }
        } else if (action == 2) {
            // Document panel: both flags become true, and the icon animates to its keyboard form
            // unless its tag already shows that form.
            activity.attachedFileScrollView.setVisibility(View.VISIBLE);
            activity.toolPanelOpen = true;
            activity.menuOpen = true;
            activity.documentContextLayout.setVisibility(View.VISIBLE);

            boolean iconShown = false;
            Object tag = activity.chatOptionsButton.getTag();
            if (tag != null && tag instanceof Integer && (Integer) tag == R.drawable.avd_menu_to_keyboard) {
                iconShown = true;
            }

            if (!iconShown) {
                activity.chatOptionsButton.setImageResource(R.drawable.avd_menu_to_keyboard);
                activity.chatOptionsButton.setTag(R.drawable.avd_menu_to_keyboard);
                ((AnimatedVectorDrawable) activity.chatOptionsButton.getDrawable()).start();
            }

            activity.toolSelectionLayout.setVisibility(View.GONE);
            activity.chatOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            // Hides the attachment strip and both layouts in every case; the icon and flags change
            // only when a menu or tool panel was open.
            activity.attachedFileScrollView.setVisibility(View.GONE);
            activity.toolSelectionLayout.setVisibility(View.GONE);
            activity.chatOptionsLayout.setVisibility(View.GONE);
            if (activity.menuOpen || activity.toolPanelOpen) {
                boolean iconShown = false;
                Object tag = activity.chatOptionsButton.getTag();
                if (tag != null && tag instanceof Integer && (Integer) tag == R.drawable.avd_keyboard_to_menu) {
                    iconShown = true;
                }

                if (!iconShown) {
                    activity.chatOptionsButton.setImageResource(R.drawable.avd_keyboard_to_menu);
                    activity.chatOptionsButton.setTag(R.drawable.avd_keyboard_to_menu);
                    ((AnimatedVectorDrawable) activity.chatOptionsButton.getDrawable()).start();
                }

                activity.menuOpen = false;
                activity.toolPanelOpen = false;
            }

            activity.textToSpeechLayout.setVisibility(View.GONE);
        }

    }
}
