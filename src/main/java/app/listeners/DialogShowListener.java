package app.listeners;

import android.content.DialogInterface;

import store.dynamicapps.aimaven.ChatActivity;

/**
 * Buttons are only ready once the dialog is shown, so their listeners are set here rather than at
 * creation.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final ChatActivity activity;
    public final e.j_2 dialog;
    public final String text;

    public DialogShowListener(ChatActivity activity, e.j_2 dialog, String text) {
        this.activity = activity;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // -3 is the neutral button and -1 the positive one in DialogInterface numbering.
        dialog.i(-3).setOnClickListener(new CopyOrDismissListener(this, 0));
        dialog.i(-1).setOnClickListener(new CopyOrDismissListener(this, 1));
    }
}
