/*
 * Closes the chat activity's activeClient when run; both action values lead to the same close
 * call.
 */
package app.listeners;

import store.dynamicapps.aimaven.ChatActivity;

public final class ChatCloseRunnable implements Runnable {
    public final int action;
    public final ChatActivity activity;

    public ChatCloseRunnable(ChatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The action value does not change the outcome; both branches are identical.
        switch (action) {
            case 0:
                activity.activeClient.close();
                break;
            default:
                activity.activeClient.close();
            break;
        }
    }
}
