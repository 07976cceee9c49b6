package app.listeners;

import app.chat.socket.ChatSession;

/**
 * The two steps of a stop press on the send button while a reply is pending (state 2). Kind 0 runs
 * on its own thread and closes the client of the request in flight, so the network teardown stays
 * off the UI thread. Kind 1 runs three seconds later and returns the send button to idle.
 */
public final class ChatStopRunnable implements Runnable {
    /**
     * 0 closes the client in flight; any other value restores the send button.
     */
    public final int kind;
    public final ChatClickListener owner;

    public ChatStopRunnable(ChatClickListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The field is read once, so the null check and the close act on the same session
                // even if activeClient changes meanwhile.
                ChatSession session = this.owner.activity.activeClient;
                if (session != null) {
                    session.close();
                }
                return;
            default:
                // ChatUiRunnable 9 left the button disabled in state 2; this brings it back.
                this.owner.activity.finishResponse();
                return;
        }
    }
}
