/*
 * Shows a short toast about clearing chat history, using the activity reached through the owning
 * ClearChatsClickListener's holder. Mode 0 reports success; modes 1, 2 and any other value show
 * the same error text.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

public final class ChatToastRunnable implements Runnable {
    public final int mode;
    public final ClearChatsClickListener owner;

    public ChatToastRunnable(ClearChatsClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ClearChatsClickListener listener = this.owner;
        // Once the referenced activity has been collected, the runnable ends with no toast and no
        // other effect.
        if (listener.holder.activity.activityRef.get() == null) {
            return;
        }
        switch (mode) {
            case 0:
                // The activity reference is checked above, so a cleared reference never passes a null
                // Context to Toast.makeText.
                Toast.makeText((Context) listener.holder.activity.activityRef.get(), "Your chat history has been cleared", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Toast.makeText((Context) listener.holder.activity.activityRef.get(),
                        "Error: We couldn't delete your chat history. Please try again later.", Toast.LENGTH_SHORT).show();
                return;
            case 2:
                Toast.makeText((Context) listener.holder.activity.activityRef.get(),
                        "Error: We couldn't delete your chat history. Please try again later.", Toast.LENGTH_SHORT).show();
                return;
            // Unknown modes fall back to the error message, never the success message.
            default:
                Toast.makeText((Context) listener.holder.activity.activityRef.get(),
                        "Error: We couldn't delete your chat history. Please try again later.", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
