/*
 * Shows a sign-in failure toast for a SignInActivity, using its activityRef as the context.
 * Selector 0 reports a server error, and selectors 1, 2 and any other value all show the same
 * generic failure message. Because it creates a Toast, run is meant for the UI thread, for example
 * through runOnUiThread.
 */
package app.listeners;

import android.widget.Toast;

import store.dynamicapps.aimaven.SignInActivity;

public final class SignInErrorRunnable implements Runnable {
    public final int selector;
    public final SignInActivity activity;

    public SignInErrorRunnable(SignInActivity signInActivity, int selector) {
        this.selector = selector;
        this.activity = signInActivity;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                Toast.makeText(this.activity.activityRef.get(), "Server error", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Toast.makeText(this.activity.activityRef.get(), "Sign in failed.", Toast.LENGTH_SHORT).show();
                return;
            case 2:
                Toast.makeText(this.activity.activityRef.get(), "Sign in failed.", Toast.LENGTH_SHORT).show();
                return;

            default:
                Toast.makeText(this.activity.activityRef.get(), "Sign in failed.", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
