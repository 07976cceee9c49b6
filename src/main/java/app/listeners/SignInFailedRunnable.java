/*
 * Shows a short "Sign in failed." toast, using the activityRef of the SignInActivity held as the
 * ResponseDispatcher target. Every mode shows the same message. owner.target must be a
 * SignInActivity, or the cast throws.
 */
package app.listeners;

import android.widget.Toast;

import store.dynamicapps.aimaven.SignInActivity;

public final class SignInFailedRunnable implements Runnable {

    public final ResponseDispatcher owner;

    public final int mode;
    public SignInFailedRunnable(ResponseDispatcher owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            case 0:
                Toast.makeText(((SignInActivity) owner.target).activityRef.get(), "Sign in failed.", Toast.LENGTH_SHORT).show();

                break;
            case 1:
                Toast.makeText(((SignInActivity) owner.target).activityRef.get(), "Sign in failed.", Toast.LENGTH_SHORT).show();

                break;
            default:
                Toast.makeText(((SignInActivity) owner.target).activityRef.get(), "Sign in failed.", Toast.LENGTH_SHORT).show();
        }
    }
}
