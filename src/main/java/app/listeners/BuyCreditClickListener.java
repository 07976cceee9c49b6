/*
 * Dispatches taps in the buy-credit dialog by kind. Kind 0 cancels the dialog; kinds 1 to 3 start
 * a purchase of the standard subscription, standard lifetime or premium subscription product; any
 * other kind buys the premium lifetime product.
 */
package app.listeners;

import android.view.View;

import store.dynamicapps.aimaven.BuyCreditDialogFragment;

public final class BuyCreditClickListener implements View.OnClickListener {

    public final int kind;
    public final BuyCreditDialogFragment fragment;

    public BuyCreditClickListener(BuyCreditDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                this.fragment.dialog.cancel();
                break;
            case 1:
                // startPurchase is a static helper on the dialog class that takes the fragment and
                // whichever product field the kind selects.
                BuyCreditDialogFragment.startPurchase(this.fragment, this.fragment.standardSubscriptionProduct);
                break;
            case 2:
                BuyCreditDialogFragment.startPurchase(this.fragment, this.fragment.standardLifetimeProduct);
                break;
            case 3:
                BuyCreditDialogFragment.startPurchase(this.fragment, this.fragment.premiumSubscriptionProduct);
                break;
            default:
                BuyCreditDialogFragment.startPurchase(this.fragment, this.fragment.premiumLifetimeProduct);
                break;
        }
    }

}
