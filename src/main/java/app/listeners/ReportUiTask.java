/*
 * Shows a short "error" toast for the chat response handler. The toast's context is the activity
 * that the handler's activity holds in activityRef.
 */
package app.listeners;

import android.widget.Toast;

public final class ReportUiTask implements Runnable {
    public final int selector;
    public final ChatResponseHandler holder;

    public ReportUiTask(ChatResponseHandler chatResponseHandler, int selector) {
        this.selector = selector;
        this.holder = chatResponseHandler;
    }

    @Override
    public final void run() {
        // Selector 0, selector 1 and any other value all produce the same toast, so the selector
        // changes nothing the user sees.
        switch (this.selector) {
            case 0:
                Toast.makeText(this.holder.activity.activityRef.get(),"error", Toast.LENGTH_SHORT).show();
                return;

            case 1:
                Toast.makeText(this.holder.activity.activityRef.get(),"error", Toast.LENGTH_SHORT).show();
                return;

            default:
                Toast.makeText(this.holder.activity.activityRef.get(),"error", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
