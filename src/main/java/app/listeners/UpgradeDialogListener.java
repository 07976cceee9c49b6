/*
 * Button handler for the upgrade dialog shown from AIToolsFragment. Selector 0 opens
 * SettingsActivity with upgradeNow set to true, and any other selector does nothing here. The
 * which argument is never read, so the selector alone decides the action.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import store.dynamicapps.aimaven.AIToolsFragment;
import store.dynamicapps.aimaven.SettingsActivity;

public final class UpgradeDialogListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final AIToolsFragment fragment;


    public UpgradeDialogListener(AIToolsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;

    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.selector) {
            case 0:

                // The Intent needs a live Context, so nothing starts once the fragment's context
                // reference is empty.
                if(this.fragment.contextRef != null && this.fragment.contextRef.get() != null) {
                    Intent intent = new Intent((Context) this.fragment.contextRef.get(), SettingsActivity.class);
                    intent.putExtra("upgradeNow", true);
                    this.fragment.startActivity(intent);
                }
                break;

            default:
                return;
        }
    }
}
