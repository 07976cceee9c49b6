/*
 * Recolors an AlertDialog's positive and negative buttons when the dialog is shown. It runs as an
 * OnShowListener because AlertDialog.getButton returns the buttons only after the dialog has been
 * created. Selectors 0 and 3 apply the same dim text color to both buttons, and every other
 * selector leaves the dialog unchanged. The owner passed to the constructor is stored but not read
 * in this class.
 */
package app.listeners;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

public final class DialogButtonColorListener implements DialogInterface.OnShowListener {
    public final int selector;
    public final Object owner;


    public DialogButtonColorListener(Object owner, int selector) {
        this.selector = selector;
        this.owner = owner;

    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.selector) {

            case 0: {
                // The cast requires the dialog to be an androidx AlertDialog. Any other
                // DialogInterface type throws ClassCastException here.
                androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) dialogInterface;
                TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The color is parsed once per show and shared by both buttons.
                int colorDimText = Color.parseColor("#cac4d0");
                negativeButton.setTextColor(colorDimText);
                positiveButton.setTextColor(colorDimText);
                return;
            }

            case 3: {

                androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) dialogInterface;
                TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                int colorDimText = Color.parseColor("#cac4d0");
                negativeButton.setTextColor(colorDimText);
                positiveButton.setTextColor(colorDimText);
                return;
            }

            // Any selector other than 0 or 3 returns without touching the dialog.
            default:
                return;

        }


    }
}
