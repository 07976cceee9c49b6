/*
 * Handles taps on the data-controls rows by the mode given at construction. Mode 0 closes the
 * screen. Any other mode builds a non-cancelable confirmation dialog around a view that the
 * activity keeps as a field. The dialog buttons get listeners that hold this handler, and each
 * button's own mode decides whether the action runs.
 */
package app.listeners;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import store.dynamicapps.aimaven.DataControlsActivity;
import store.dynamicapps.aimaven.R;

/**
 * Data-controls row handler: mode 0 goes back, 1 asks to clear the chat history and 2 asks to
 * delete the account. The dialog views are reused, so each is detached from its old parent first.
 */
public final class AccountActionHandler implements View.OnClickListener {
    /**
     * Any value other than 0 or 1 falls to the default branch, the account deletion.
     */
    public final int mode;
    public final DataControlsActivity activity;

    public AccountActionHandler(DataControlsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                // Closes the screen directly, with no dialog.
                activity.finish();
                return;
            case 1: {
                // A view can have only one parent, and adding an attached view to a new dialog
                // throws IllegalStateException. So a view left attached by an earlier dialog is
                // removed first.
                if (activity.clearChatHistoryView.getParent() != null) {
                    ((ViewGroup) activity.clearChatHistoryView.getParent()).removeView(activity.clearChatHistoryView);
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                builder.setView(activity.clearChatHistoryView);
                // Cancel uses mode 0 and proceed uses mode 1, which sends the delete request.
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new ClearChatsClickListener(this, 0));
                builder.setPositiveButton(activity.getResources().getString(R.string.proceed), new ClearChatsClickListener(this, 1));
                // Back press and outside taps cannot close it, so only Cancel or Proceed ends the
                // dialog.
                builder.setCancelable(false);
                Dialog dialog = builder.create();
                dialog.show();
                return;
            }
            // This is reached for every mode except 0 and 1, not just mode 2.
            default: {
                // Same detach step as in mode 1, applied to the delete view.
                if (activity.deleteAccountView.getParent() != null) {
                    ((ViewGroup) activity.deleteAccountView.getParent()).removeView(activity.deleteAccountView);
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                builder.setView(activity.deleteAccountView);
                // Cancel uses mode 0, which does nothing; proceed uses mode 1.
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DeleteAccountClickListener(this, 0));
                builder.setPositiveButton(activity.getResources().getString(R.string.proceed), new DeleteAccountClickListener(this, 1));
                builder.setCancelable(false);
                Dialog dialog = builder.create();
                dialog.show();
                return;
            }
        }
    }
}
