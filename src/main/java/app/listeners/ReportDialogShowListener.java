/*
 * Adds the report dialog's button handlers once it is shown, since AlertDialog buttons exist only
 * after show. The ChatActivity and report id are kept for the CopyOrDismissListener instances.
 */
package app.listeners;

import android.content.DialogInterface;

import store.dynamicapps.aimaven.ChatActivity;

public final class ReportDialogShowListener implements DialogInterface.OnShowListener {

    public final ChatActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final String reportId;

    public ReportDialogShowListener(ChatActivity activity, androidx.appcompat.app.AlertDialog dialog, String reportId) {
        this.activity = activity;
        this.dialog = dialog;
        this.reportId = reportId;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The positive button copies the report id and the negative one closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CopyOrDismissListener(this, 0));
        // Setting a listener directly on a button replaces the dialog's automatic dismissal for
        // that button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CopyOrDismissListener(this, 1));
    }
}
