/*
 * Runs one SubscribeDialogFragment action chosen by kind: 0 makes its overlay visible, and any
 * other kind calls postIntToUi with 1.
 */
package app.listeners;

import store.dynamicapps.aimaven.SubscribeDialogFragment;

public final class SubscribeDialogRunnable implements Runnable {

    public final int kind;
    public final SubscribeDialogFragment fragment;

    public SubscribeDialogRunnable(SubscribeDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.setOverlayVisible(true);
                break;
            default:
                this.fragment.postIntToUi(1);
                break;
        }
    }

}
