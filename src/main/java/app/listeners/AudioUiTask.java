/*
 * Shows a short "Error" toast on the chat screen reached through the given ChatResponseHandler.
 * All three type branches show the same toast.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

public final class AudioUiTask implements Runnable {
    public final int type;
    public final ChatResponseHandler handler;

    public AudioUiTask(ChatResponseHandler chatResponseHandler, int type) {
        this.type = type;
        this.handler = chatResponseHandler;
    }

    public final void run() {
        int type = this.type;
        ChatResponseHandler chatResponseHandler = this.handler;
        switch (type) {
            case 0:
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText((Context) chatResponseHandler.activity.activityRef.get(), "Error", 0).show();
                return;
            case 1:
                Toast.makeText((Context) chatResponseHandler.activity.activityRef.get(), "Error", 0).show();
                return;
            // Every type other than 0 and 1 lands here, with the same toast.
            default:
                Toast.makeText((Context) chatResponseHandler.activity.activityRef.get(), "Error", 0).show();
                return;
        }
    }
}
