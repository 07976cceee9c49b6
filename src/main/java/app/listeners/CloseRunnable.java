/*
 * Runnable that closes the activity's active chat session for action 0 and refreshes the chat
 * activity's UI for any other action code.
 */
package app.listeners;

import app.chat.socket.ChatSession;

public final class CloseRunnable implements Runnable {
    public final int action;
    public final ChatMessageAdapter host;

    public CloseRunnable(ChatMessageAdapter host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        int action = this.action;
        final ChatMessageAdapter adapter = this.host;
        switch (action) {
            case 0:
                ChatSession session = adapter.activity.activeClient;
                // With no session open, there is nothing to close.
                if (session != null) {
                    session.close();
                }
                break;
            default:
                adapter.activity.refreshUi();
                break;
        }
    }
}
