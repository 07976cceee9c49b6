/*
 * Recolors an AlertDialog's buttons when it is shown, because getButton returns the buttons only
 * once the dialog has been created. Every action code uses the same #c9d1d9 color; the codes
 * differ only in which buttons change and whether a null dialog is accepted.
 */
package app.listeners;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

public final class PurchaseDialogButtonColorListener implements DialogInterface.OnShowListener {
    public final int action;
    public final androidx.appcompat.app.AlertDialog dialog;

    public PurchaseDialogButtonColorListener(androidx.appcompat.app.AlertDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int action = this.action;
        androidx.appcompat.app.AlertDialog dialog = this.dialog;

        switch (action) {
            // Code 0 recolors only the negative button, so the dialog needs just that one.
            case 0:
                TextView negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                int color = Color.parseColor("#c9d1d9");
                negative.setTextColor(color);
                break;
            case 1:
                int blue = Color.parseColor("#c9d1d9");
                TextView negative2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // Codes other than 0 need both a negative and a positive button, because getButton
                // returns null for a button that was never set.
                TextView positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                negative2.setTextColor(blue);
                positive.setTextColor(blue);
                break;
            case 2:
                // Code 2 alone accepts a null dialog and then does nothing; every other code
                // requires a dialog.
                if (dialog != null) {
                    int blue2 = Color.parseColor("#c9d1d9");
                    TextView negative3 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    TextView positive2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    negative3.setTextColor(blue2);
                    positive2.setTextColor(blue2);
                }
                break;
            case 3:
                int blue3 = Color.parseColor("#c9d1d9");
                TextView negative4 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                TextView positive3 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                negative4.setTextColor(blue3);
                positive3.setTextColor(blue3);
                break;
            default:
                int blue4 = Color.parseColor("#c9d1d9");
                TextView negative5 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                TextView positive4 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                negative5.setTextColor(blue4);
                positive4.setTextColor(blue4);
                break;
        }
    }
}
