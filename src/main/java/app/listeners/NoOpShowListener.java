/*
 * Dialog show listener that ignores its constructor argument and does nothing when shown.
 */
package app.listeners;

import android.content.DialogInterface;

public final class NoOpShowListener implements DialogInterface.OnShowListener {
    public NoOpShowListener(int kind) {
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
    }
}
