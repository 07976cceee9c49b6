/*
 * Handles long presses on chat message views by posting a task for the pressed ChatMessage to the
 * adapter activity's UI thread. The mode chooses the task: ChatTaskRunnable variant 25 for mode 0,
 * variant 29 for mode 1, and MultiActionRunnable variant 0 for any other value.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;

import java.lang.ref.Reference;

public final class ChatLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final ChatMessageAdapter adapter;
    public final ChatMessage item;

    public ChatLongClickListener(ChatMessageAdapter adapter, ChatMessage item, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        int mode = this.mode;
        ChatMessage message = this.item;
        ChatMessageAdapter chatAdapter = this.adapter;
        switch (mode) {
            case 0: {
                Reference reference = chatAdapter.activity.activityRef;
                if (reference != null) {
                    ((Activity) reference.get()).runOnUiThread(new ChatTaskRunnable(25, this, message));
                }
                // Returning false marks the long click as not consumed, so the view's own
                // long-click handling, such as showing a context menu, can still run.
                return false;
            }
            case 1: {
                Reference reference = chatAdapter.activity.activityRef;
                if (reference != null) {
                    ((Activity) reference.get()).runOnUiThread(new ChatTaskRunnable(29, this, message));
                }
                return false;
            }
            default: {
                Reference reference = chatAdapter.activity.activityRef;
                if (reference != null) {
                    ((Activity) reference.get()).runOnUiThread(new MultiActionRunnable(0, this, message));
                }
                return false;
            }
        }
    }
}
