package app.listeners;

import android.widget.Toast;

/**
 * Modes 0 and default show an error and finish the activity, mode 2 only shows the error, and mode
 * 1 sets the screen up from its launch extras.
 */
public final class ChatActivityErrorRunnable implements Runnable {

    public final ChatResponseHandler owner;

    public final int mode;
    public ChatActivityErrorRunnable (ChatResponseHandler owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            case 0:
                Toast.makeText(owner.activity.getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
                owner.activity.finish();

                break;
            case 1:
                // The flag is cleared before the post, so a second error cannot post the stop a
                // second time.
                if (owner.activity.hasExtrasFlag) {
                    if (owner.activity.launchExtras != null) {
                        if (owner.activity.activityRef != null && owner.activity.activityRef.get() != null) {

                            // set the screen up from the extras on the UI thread
                            owner.activity.hasExtrasFlag = false;
                            owner.activity.activityRef.get().runOnUiThread(
                                    new ChatUiRunnable(owner.activity, 7)
                            );
                        }
                    }
                }

                break;
            case 2:
                Toast.makeText(owner.activity.getApplicationContext(), "error", Toast.LENGTH_SHORT).show();

                break;
            default:
                Toast.makeText(owner.activity.getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
                owner.activity.finish();
        }
    }
}
