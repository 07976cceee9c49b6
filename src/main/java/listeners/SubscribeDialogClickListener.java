package listeners;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.listeners.PurchaseDialogButtonColorListener;
import app.listeners.EmptyDialogClickListener;
import app.listeners.LifetimePurchaseClickListener;

import store.dynamicapps.aimaven.PrivacyAndTOS;
import store.dynamicapps.aimaven.R;
import store.dynamicapps.aimaven.SubscribeDialogFragment;

/**
 * One click listener per control of the subscribe dialog, chosen by type: 0 TOS, 1 privacy, 2
 * close, 3 credit info dialog, 4 weekly and 5 lifetime option, anything else the subscribe
 * button. The dialog twin of SubscriptionClickListener; the dialog is only offered to free users,
 * so there is no owned plan to manage or switch.
 */
public final class SubscribeDialogClickListener implements View.OnClickListener {
    public final int type;

    public final SubscribeDialogFragment fragment;

    public SubscribeDialogClickListener(SubscribeDialogFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SubscribeDialogFragment fragment = this.fragment;
        // Types 0 and 1 share one branch; type then decides between TOS and Privacy.
        switch (this.type) {
            case 0:
            case 1: {
                // The document links and the purchase do nothing under Firebase Test Lab.
                if (!SubscribeDialogFragment.isFirebaseTestLab(fragment)
                        && fragment.activityRef != null && fragment.activityRef.get() != null) {
                    Intent intent = new Intent(fragment.activityRef.get(), PrivacyAndTOS.class);
                    // PrivacyAndTOS picks which text to show from the "type" extra.
                    intent.putExtra("type", this.type == 0 ? "TOS" : "Privacy");
                    fragment.startActivity(intent);
                }
                return;
            }
            case 2:
                fragment.dismiss();
                return;
            case 3: {
                if (fragment.activityRef == null || fragment.activityRef.get() == null) {
                    return;
                }
                // A view still attached to a closed dialog is detached and replaced by a fresh one.
                if (fragment.buyMoreCreditsView.getParent() != null) {
                    ((ViewGroup) fragment.buyMoreCreditsView.getParent()).removeView(fragment.buyMoreCreditsView);
                }
                fragment.buyMoreCreditsView = fragment.layoutInflater.inflate(R.layout.buy_more_credits_info_dialog, null);
                TextView textView = fragment.buyMoreCreditsView.findViewById(R.id.keyInfoOne);
                SpannableString subscriptionCreditsText = new SpannableString("• Subscription Plans (Weekly Standard/Premium): Credits allocated to your account with your subscription expire at the end of each billing period and do not roll over. Purchased additional credits under these plans also expire with your subscription.");
                // Bold heading after the bullet, up to the colon, as on the subscription screen.
                subscriptionCreditsText.setSpan(new StyleSpan(1), 2, 46, 33);
                textView.setText(subscriptionCreditsText);
                textView = fragment.buyMoreCreditsView.findViewById(R.id.keyInfoTwo);
                SpannableString lifetimeCreditsText = new SpannableString("• Lifetime Access (Standard/Premium): If you have a lifetime access plan, any purchased credits never expire and remain in your account until used.");
                // Same rule: 2 plus the 34-character heading gives 36, the colon's index.
                lifetimeCreditsText.setSpan(new StyleSpan(1), 2, 36, 33);
                textView.setText(lifetimeCreditsText);
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(fragment.activityRef.get());
                dialogBuilder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                dialogBuilder.setView(fragment.buyMoreCreditsView);
                dialogBuilder.setNegativeButton(fragment.requireContext().getString(R.string.close), new EmptyDialogClickListener(0));
                // Not cancelable, so back and taps outside do nothing; only Close ends the dialog.
                dialogBuilder.setCancelable(false);
                AlertDialog alertDialog = dialogBuilder.create();
                // AlertDialog buttons exist only once the dialog is shown, so their colors are set
                // from the show listener.
                alertDialog.setOnShowListener(new PurchaseDialogButtonColorListener(alertDialog, 0));
                alertDialog.show();
                return;
            }
            case 4:
                // Option 1 is weekly, 2 lifetime; SubscriptionUiTask redraws for it.
                fragment.postIntToUi(1);
                return;
            case 5:
                fragment.postIntToUi(2);
                return;
            default: {
                // Under Firebase Test Lab, or once the activity is gone, no purchase UI is opened.
                if (SubscribeDialogFragment.isFirebaseTestLab(fragment)
                        || fragment.activityRef == null || fragment.activityRef.get() == null) {
                    return;
                }
                // weeklyCount is the plan (1 standard, 2 premium), lifetimeCount the option (1
                // weekly, 2 lifetime).
                if (fragment.lifetimeCount == 1) {
                    if (fragment.weeklyCount == 1) {
                        // The free trial offer is bought only by a new user and only once it has
                        // loaded; otherwise the standard base plan.
                        if (fragment.newUser && fragment.lifetimeDetails != null) {
                            SubscribeDialogFragment.showPlayStoreInfo(fragment, fragment.standardDetails, fragment.lifetimeDetails);
                        } else {
                            SubscribeDialogFragment.showPlayStoreInfo(fragment, fragment.standardDetails, fragment.weeklyDetails);
                        }
                    } else {
                        SubscribeDialogFragment.showPlayStoreInfo(fragment, fragment.premiumDetails, fragment.pendingDetails);
                    }
                    return;
                }
                // For the lifetime option, weeklyCount 1 buys weeklyOffer and any other value
                // lifetimeOffer.
                ProductDetails lifetimeProduct = fragment.weeklyCount == 1 ? fragment.weeklyOffer : fragment.lifetimeOffer;
                // Lifetime purchases also show the store info first; Accept buys the one-time
                // product, which has no offer token.
                if (fragment.playStoreInfoView.getParent() != null) {
                    ((ViewGroup) fragment.playStoreInfoView.getParent()).removeView(fragment.playStoreInfoView);
                }
                // A fresh view is inflated per click, so no dialog reuses the view of an earlier
                // one.
                fragment.playStoreInfoView = fragment.layoutInflater.inflate(R.layout.playstore_info_layout, null);
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(fragment.activityRef.get());
                dialogBuilder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                dialogBuilder.setView(fragment.playStoreInfoView);
                dialogBuilder.setNegativeButton(fragment.requireContext().getString(R.string.close), new EmptyDialogClickListener(1));
                // The product is fixed when the dialog is built; Accept buys the product chosen at
                // this click.
                dialogBuilder.setPositiveButton(fragment.requireContext().getString(R.string.accept), new LifetimePurchaseClickListener(fragment, lifetimeProduct, 0));
                dialogBuilder.setCancelable(false);
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setOnShowListener(new PurchaseDialogButtonColorListener(alertDialog, 4));
                alertDialog.show();
                return;
            }
        }
    }
}
