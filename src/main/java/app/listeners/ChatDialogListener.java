/*
 * Handles a button click in a dialog owned by ChatActivity. Modes 0 and 2 open SettingsActivity
 * with the "upgradeNow" extra set to true, and any other mode ignores the click. Nothing is
 * launched while the activity is finishing or when its activityRef is null or empty.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.SettingsActivity;

public final class ChatDialogListener implements DialogInterface.OnClickListener {

    /**
     * Picks the behaviour in onClick; neither the dialog nor which button was pressed is
     * consulted.
     */
    public final int mode;
    public final ChatActivity activity;

    public ChatDialogListener(ChatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {

            case 0: {
                if (!activity.isFinishing()) {
                    if (activity.activityRef != null && activity.activityRef.get() != null) {
                        if (!activity.isFinishing()) {
                            // The intent is built from the referenced context but started through
                            // the activity field itself.
                            Intent intent = new Intent((Context) activity.activityRef.get(), SettingsActivity.class);
                            intent.putExtra("upgradeNow", true);
                            activity.startActivity(intent);
                        }
                    }
                }
                break;
            }

            case 2: {
                if (!activity.isFinishing()) {
                    if (activity.activityRef != null && activity.activityRef.get() != null) {
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent((Context) activity.activityRef.get(), SettingsActivity.class);
                            intent.putExtra("upgradeNow", true);
                            activity.startActivity(intent);
                        }
                    }
                }
                break;
            }

            default:
                break;
        }
    }
}
