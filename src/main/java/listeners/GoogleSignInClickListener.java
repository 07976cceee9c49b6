package listeners;

import android.view.View;

import store.dynamicapps.aimaven.SignInActivity;

/**
 * Click listener whose kind picks the screen action. Kind 9 starts Google sign-in from
 * SignInActivity: the overlay is shown and the sign-in intent goes through googleSignInLauncher,
 * whose result handler hides the overlay again on failure.
 */
public final class GoogleSignInClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public GoogleSignInClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 9 does nothing on click.
        switch (kind) {
            case 9: {
                SignInActivity activity = (SignInActivity) target;
                activity.setOverlayVisible(true);
                // googleSignInLauncher must already be registered, which androidx requires before
                // the activity is started, and signInClient must be set.
                activity.googleSignInLauncher.launch(activity.signInClient.getSignInIntent());
                break;
            }
        }
    }
}
