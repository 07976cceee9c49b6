/*
 * Does nothing when a dialog button is pressed, so only the dialog's own dismissal happens.
 */
package app.listeners;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    public EmptyDialogClickListener(int ignoredParameter) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Empty closing dialog
    }
}
