package callbacks;

import androidx.activity.result.ActivityResultCallback;

/**
 * Result callback of launchers whose screens return nothing: kind 4 is ChatFragment's upgrade
 * launch of SettingsActivity, kind 5 SignInActivity's developer sign-in launcher.
 */
public final class ResultHandler implements ActivityResultCallback {
    public final int kind;

    public ResultHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Neither screen sets a result, so for both kinds there is nothing to act on.
    }
}
