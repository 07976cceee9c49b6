package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import store.dynamicapps.aimaven.ManageSubscriptionActivity;

/**
 * Buttons of the "Manage purchases" information dialog: kind 0 (Accept) opens the subscriptions
 * page of the Google Play Store, where the purchase is managed; any other kind (Close) only lets
 * the dialog close.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final ManageSubscriptionActivity activity;

    public DialogButtonListener(ManageSubscriptionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // Started from the activity itself, so the intent needs no new-task flag; the
                // dialog is not dismissed in this branch.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                activity.startActivity(intent);
                break;
            default:
                // Every kind other than 0 is handled as Close.
                dialog.dismiss();
                break;
        }
    }
}
