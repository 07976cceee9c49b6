/*
 * Recolours both the positive and negative buttons of an AlertDialog when it is shown, using one
 * fixed colour parsed from a hex string. The mode case and the default case run the same code, so
 * every mode gives the same result.
 */
package app.listeners;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class ChatDialogButtonColorListener implements DialogInterface.OnShowListener {

    public final int mode;

    public ChatDialogButtonColorListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (mode) {

            case 0: {
                // The cast needs the shown dialog to be an androidx AlertDialog, and getButton
                // only returns the buttons once the dialog is showing, which is why this runs in
                // onShow.
                AlertDialog alertDialog = (AlertDialog) dialog;

                TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                int color = Color.parseColor("#cac4d0");

                negativeButton.setTextColor(color);
                positiveButton.setTextColor(color);
                break;
            }

            default: {
                AlertDialog alertDialog = (AlertDialog) dialog;

                TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                int color = Color.parseColor("#cac4d0");

                negativeButton.setTextColor(color);
                positiveButton.setTextColor(color);
                break;
            }
        }
    }
}
