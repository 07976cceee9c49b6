/*
 * Shows "Sign in failed." on the UI thread for a DeveloperSignInTask. Every kind gives the same
 * text, so the kind value does not change the result.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

import store.dynamicapps.aimaven.SignInDeveloperActivity;

public final class SignInFailedToast implements Runnable {

    public final int kind;
    public final DeveloperSignInTask holder;

    public SignInFailedToast(DeveloperSignInTask holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The context is SignInDeveloperActivity's weakly referenced activity, reached
                // through the task's screen field at the moment the runnable runs.
                Toast.makeText((Context) ((SignInDeveloperActivity) holder.screen).activityRef.get(), "Sign in failed.", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText((Context) ((SignInDeveloperActivity) holder.screen).activityRef.get(), "Sign in failed.", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText((Context) ((SignInDeveloperActivity) holder.screen).activityRef.get(), "Sign in failed.", Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
