/*
 * Passes the delete-account confirmation state back to the data-controls screen, reaching it
 * through the owning click listener's own owner. Mode 0 passes true to
 * showDeleteAccountConfirmation; modes 1, 2 and any other value pass false.
 */
package app.listeners;

import store.dynamicapps.aimaven.DataControlsActivity;

public final class DataControlsUpdater implements Runnable {

    public final DeleteAccountClickListener owner;
    public final int mode;

    public DataControlsUpdater(final DeleteAccountClickListener owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The activity is two levels up: this runnable's owner, then that listener's
                // owner, which holds the activity.
                DataControlsActivity.showDeleteAccountConfirmation(this.owner.owner.activity, true);
                return;
            case 1:
                DataControlsActivity.showDeleteAccountConfirmation(this.owner.owner.activity, false);
                return;
            case 2:
                DataControlsActivity.showDeleteAccountConfirmation(this.owner.owner.activity, false);
                return;
            default:
                DataControlsActivity.showDeleteAccountConfirmation(this.owner.owner.activity, false);
                return;
        }
    }
}
