package callbacks;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import store.dynamicapps.aimaven.MainActivity;
import store.dynamicapps.aimaven.ModelSelectActivity;
import store.dynamicapps.aimaven.SavedFragment;

/**
 * Activity-result callback whose kind picks the screen it reports to: 18 ModelSelectActivity's
 * upgradeLauncher, 19 SavedFragment's sign-in launcher.
 */
public final class SavedSignInCallback implements ActivityResultCallback {
    public final Object target;
    public final int kind;

    public SavedSignInCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object rawResult) {
        ActivityResult result = (ActivityResult) rawResult;
        // Any kind other than 18 is taken as 19 and target is cast to SavedFragment.
        switch (kind) {
            case 18:
                // The image model settings come back as selectedModel and imageParameters; they
                // are passed on to the model picker's caller, with the picker's imageOnly flag,
                // which the AI tools read to take the result as an image generation.
                ModelSelectActivity activity = (ModelSelectActivity) target;
                // A cancelled result or one without data leaves the picker open, so another model
                // can be chosen.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    // The extra is added to the returned intent itself, so the caller gets the
                    // settings' extras and imageOnly together.
                    data.putExtra("imageOnly", activity.imageOnly);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
                break;
            default:
                // Kind 19: as on the Chat tab, sign-in result code 1000 closes the host activity.
                SavedFragment fragment = (SavedFragment) target;
                // With host null nothing is finished; a non-null host must be a MainActivity, or
                // the cast throws.
                if (result.getResultCode() == 1000 && fragment.host != null) {
                    ((MainActivity) fragment.host).finish();
                }
                break;
        }
    }
}
