package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import java.lang.ref.Reference;

import store.dynamicapps.aimaven.ImageModelSettingsActivity;

/**
 * Dialog button handler; both kinds only post work to the settings activity's UI thread, and only
 * while its weak activity reference is still set.
 */
public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MultiActionClickListener owner;

    public SettingsDialogClickListener(MultiActionClickListener dialogOwner, int kind) {
        this.kind = kind;
        this.owner = dialogOwner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        MultiActionClickListener dialogOwner = this.owner;
        switch (kind) {
            case 0: {
                // owner.screen is cast to ImageModelSettingsActivity, so this listener only works when
                // it was built around that activity.
                Reference reference = ((ImageModelSettingsActivity) dialogOwner.screen).activityRef;
                if (reference != null && reference.get() != null) {
                    ((Activity) ((ImageModelSettingsActivity) dialogOwner.screen).activityRef.get()).runOnUiThread(new UiActionRunnable(this, 29));
                    return;
                }
                return;
            }
            default: {
                // The default kind posts DispatchRunnable kind 0 in place of kind 0's runnable,
                // with the same reference checks.
                Reference reference = ((ImageModelSettingsActivity) dialogOwner.screen).activityRef;
                if (reference != null && reference.get() != null) {
                    ((Activity) ((ImageModelSettingsActivity) dialogOwner.screen).activityRef.get()).runOnUiThread(new DispatchRunnable(this, 0));
                    return;
                }
                return;
            }
        }
    }
}
