/*
 * Shows a short toast saying account deletion is disabled, and mode picks between two message
 * texts. Each branch first checks that the weak activity reference exists and still holds an
 * activity, so nothing is shown once the screen is gone.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

public final class DeleteDisabledToast implements Runnable {

    public final int mode;
    public final DeleteAccountClickListener owner;

    public DeleteDisabledToast(final DeleteAccountClickListener owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // A toast needs a live context; if the reference is null or cleared, the run does
                // nothing.
                if (this.owner.owner.activity.activityRef != null && this.owner.owner.activity.activityRef.get() != null) {
                    Toast.makeText((Context) this.owner.owner.activity.activityRef.get(), "Robo Test - Delete disabled", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                if (this.owner.owner.activity.activityRef != null && this.owner.owner.activity.activityRef.get() != null) {
                    Toast.makeText((Context) this.owner.owner.activity.activityRef.get(), "Tester Account - Delete disabled", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
