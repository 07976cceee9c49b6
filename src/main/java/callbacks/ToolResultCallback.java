package callbacks;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import store.dynamicapps.aimaven.AttachFileTypeSelectorActivity;

/**
 * Result of AttachFileActivity started from the tool selector (kind 16): an accepted attachment
 * is passed on unchanged to whoever started the selector, and the selector closes. A cancelled
 * pick leaves the selector open so another tool can be chosen.
 */
public final class ToolResultCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final AttachFileTypeSelectorActivity activity;

    public ToolResultCallback(AttachFileTypeSelectorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // Only RESULT_OK is forwarded; any other code is dropped and the selector stays open.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // The data intent is passed as it is and may be null; the caller reads exactly the
            // extras AttachFileActivity set.
            this.activity.setResult(Activity.RESULT_OK, result.getData());
            this.activity.finish();
        }
    }
}
