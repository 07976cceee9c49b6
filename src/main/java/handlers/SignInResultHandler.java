package handlers;


import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;

import app.listeners.SignInErrorRunnable;

import store.dynamicapps.aimaven.SignInActivity;

/**
 * Result of an activity started for a result; kind picks the screen. Kind 20 is Google sign-in on
 * SignInActivity: a signed-in account goes on to fetchUserProfile(), anything else (cancelled or
 * failed) hides the overlay and shows "Sign in failed.".
 */
public final class SignInResultHandler implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public SignInResultHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // Only kind 20 is handled; any other kind does nothing.
        switch (kind) {
            case 20: {
                SignInActivity activity = (SignInActivity) target;
                try {
                    // getResult throws when sign-in was cancelled or failed, so the catch is the
                    // failure path and fetchUserProfile runs only on success.
                    GoogleSignIn.getSignedInAccountFromIntent(result.getData()).getResult(ApiException.class);
                    activity.fetchUserProfile();
                } catch (Exception e) {
                    activity.setOverlayVisible(false);
                    // The error runnable is posted only while the activity reference is live;
                    // otherwise the overlay is hidden without a message.
                    if (activity.activityRef != null && activity.activityRef.get() != null) {
                        activity.activityRef.get().runOnUiThread(new SignInErrorRunnable(activity, 1));
                    }
                }
                break;
            }
        }
    }
}
