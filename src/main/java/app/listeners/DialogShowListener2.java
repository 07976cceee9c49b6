package app.listeners;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import e.j_2;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {

    public final int mode;

    public DialogShowListener2(int mode) {
        this.mode = mode;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (mode) {

            case 0: {
                j_2 alertDialog = (j_2) dialog;

                TextView negativeButton = (TextView) alertDialog.i(-2);
                TextView positiveButton = (TextView) alertDialog.i(-1);

                int color = Color.parseColor("#cac4d0");

                negativeButton.setTextColor(color);
                positiveButton.setTextColor(color);
                break;
            }

            default: {
                j_2 alertDialog = (j_2) dialog;

                TextView negativeButton = (TextView) alertDialog.i(DialogInterface.BUTTON_NEGATIVE);
                TextView positiveButton = (TextView) alertDialog.i(DialogInterface.BUTTON_POSITIVE);

                int color = Color.parseColor("#cac4d0");

                negativeButton.setTextColor(color);
                positiveButton.setTextColor(color);
                break;
            }
        }
    }
}
