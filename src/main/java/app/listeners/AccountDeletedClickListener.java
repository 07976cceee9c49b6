/*
 * Dialog button handler that acts only when its type is 0. It removes "userId" and "providerId"
 * from the private "data" preferences and cancels the dialog. If the activity is still referenced,
 * it then runs a UiActionRunnable (type 26) on the UI thread and finishes the activity. Any other
 * type does nothing.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import store.dynamicapps.aimaven.DataControlsActivity;

public final class AccountDeletedClickListener implements DialogInterface.OnClickListener {
    public final int type;

    public final DataControlsActivity activity;

    public AccountDeletedClickListener(DataControlsActivity dataControlsActivity, int type) {
        this.type = type;
        this.activity = dataControlsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.type == 0) {
            DataControlsActivity dataControlsActivity = this.activity;
            SharedPreferences.Editor edit = dataControlsActivity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            edit.remove("userId");
            edit.remove("providerId");
            // apply() writes to disk in the background, so the removal may not be on disk yet when
            // finish() runs below.
            edit.apply();
            dialogInterface.cancel();
            // The preferences are already cleared by this point. If the activity has been
            // collected, only the UI action and finish() are skipped.
            if (dataControlsActivity.activityRef != null && dataControlsActivity.activityRef.get() != null) {
                ((Activity) dataControlsActivity.activityRef.get()).runOnUiThread(new UiActionRunnable(this, 26));
                ((Activity) dataControlsActivity.activityRef.get()).finish();
            }
        }
    }
}
