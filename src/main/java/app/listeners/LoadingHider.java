/*
 * Hides the saved-chats loading spinner after a network callback ends; it runs as a runnable
 * posted to the UI thread. Kind 2 first tells the chats adapter that its whole data set changed,
 * so newly added chats appear, and then hides the spinner. Every other kind only hides it.
 */
package app.listeners;

import android.view.View;

public final class LoadingHider implements Runnable {

    public final int kind;
    public final SavedChatCallback callback;

    public LoadingHider(final SavedChatCallback callback, final int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.callback.fragment.progressBar.setVisibility(View.GONE);
                return;
            case 1:
                this.callback.fragment.progressBar.setVisibility(View.GONE);
                return;
            case 2:
                final SavedChatCallback local = this.callback;
                // notifyDataSetChanged has to run on the UI thread, which is why this work is
                // posted rather than done in the network callback.
                local.fragment.chatsAdapter.notifyDataSetChanged();
                this.callback.fragment.progressBar.setVisibility(View.GONE);
                return;
            default:
                this.callback.fragment.progressBar.setVisibility(View.GONE);
                return;
        }
    }
}
