/*
 * Click handler for SubscriptionActivity, with type choosing the action. Types 0 and 1 open
 * PrivacyAndTOS with "TOS" or "Privacy", 2 finishes the screen, 3 shows a credits info dialog, and
 * 4 and 5 pass 1 or 2 to postIntToUi. Every other type runs the purchase decision. It reads
 * weeklyCount, lifetimeCount, currentPlan and several flags held on the activity. It then calls
 * launchPurchase, opens ManageSubscriptionActivity, or shows a store info dialog whose buttons
 * hand off to SubscriptionDialogClickListener or LifetimePurchaseClickListener. Paths that build
 * an Intent or a dialog first check activityRef and its target, and do nothing when the activity
 * is gone.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.ProductDetails;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import store.dynamicapps.aimaven.ManageSubscriptionActivity;
import store.dynamicapps.aimaven.PrivacyAndTOS;
import store.dynamicapps.aimaven.R;
import store.dynamicapps.aimaven.SubscriptionActivity;

public final class SubscriptionClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor. Values 0 to 5 have their own branches; any other value,
     * negative ones included, takes the purchase path.
     */
    public final int type;

    public final SubscriptionActivity activity;

    public SubscriptionClickListener(SubscriptionActivity subscriptionActivity, int type) {
        this.type = type;
        this.activity = subscriptionActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        SubscriptionActivity subscriptionActivity;
        ProductDetails subscriptionProduct;
        SubscriptionOfferDetails subscriptionOptions;
        switch (this.type) {
            case 0:
                // The document links do nothing on a Firebase Test Lab device.
                if (!SubscriptionActivity.isFirebaseTestLab(this.activity)) {
                    subscriptionActivity = this.activity;
                    if (!(subscriptionActivity.activityRef == null || subscriptionActivity.activityRef.get() == null)) {
                        // The Context for the Intent comes from activityRef, but startActivity is
                        // called on the activity field itself.
                        intent = new Intent((Context) this.activity.activityRef.get(), PrivacyAndTOS.class);
                        intent.putExtra("type", "TOS");
                        this.activity.startActivity(intent);
                        return;
                    }
                }
                return;
            case 1:
                if (!SubscriptionActivity.isFirebaseTestLab(this.activity)) {
                    subscriptionActivity = this.activity;
                    if (!(subscriptionActivity.activityRef == null || subscriptionActivity.activityRef.get() == null)) {
                        intent = new Intent((Context) this.activity.activityRef.get(), PrivacyAndTOS.class);
                        intent.putExtra("type", "Privacy");
                        this.activity.startActivity(intent);
                        return;
                    }
                }
                return;
            case 2:
                this.activity.finish();
                return;
            case 3:
                subscriptionActivity = this.activity;
                if (!(subscriptionActivity.activityRef == null || subscriptionActivity.activityRef.get() == null)) {
                    // The old buyMoreCreditsView is removed from whatever parent holds it before
                    // the field is replaced. A fresh inflation is then placed in the new dialog.
                    if (this.activity.buyMoreCreditsView.getParent() != null) {
                        ((ViewGroup) this.activity.buyMoreCreditsView.getParent()).removeView(this.activity.buyMoreCreditsView);
                    }
                    this.activity.buyMoreCreditsView = this.activity.getLayoutInflater().inflate(R.layout.buy_more_credits_info_dialog, null);
                    TextView textView = (TextView) this.activity.buyMoreCreditsView.findViewById(R.id.keyInfoOne);
                    SpannableString subscriptionCreditsText = new SpannableString("• Subscription Plans (Weekly Standard/Premium): Credits allocated to your account with your subscription expire at the end of each billing period and do not roll over. Purchased additional credits under these plans also expire with your subscription.");
                    // Bolds chars 2..46, the heading after the bullet and space, up to the colon.
                    // The range must change if the text changes.
                    subscriptionCreditsText.setSpan(new StyleSpan(Typeface.BOLD), 2, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(subscriptionCreditsText);
                    textView = (TextView) this.activity.buyMoreCreditsView.findViewById(R.id.keyInfoTwo);
                    SpannableString lifetimeCreditsText = new SpannableString("• Lifetime Access (Standard/Premium): If you have a lifetime access plan, any purchased credits never expire and remain in your account until used.");
                    // Bolds chars 2..36, which is "Lifetime Access (Standard/Premium)" without the
                    // colon: ')' sits at index 35 and the end index is exclusive. The range must
                    // change if the text changes.
                    lifetimeCreditsText.setSpan(new StyleSpan(Typeface.BOLD), 2, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(lifetimeCreditsText);
                    MaterialAlertDialogBuilder infoBuilder = new MaterialAlertDialogBuilder((Context) this.activity.activityRef.get());
                    infoBuilder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                    infoBuilder.setView(this.activity.buyMoreCreditsView);
                    // setCancelable(false) blocks dismissal by back press or outside touch, so
                    // this close button with type 0 is the only way out.
                    infoBuilder.setNegativeButton(this.activity.getResources().getString(R.string.close), new SubscriptionDialogClickListener(this.activity, 0));
                    infoBuilder.setCancelable(false);
                    AlertDialog infoDialog = infoBuilder.create();
                    // The show listener is PurchaseDialogButtonColorListener with variant 0. The
                    // four dialogs in this class use variants 0, 2, 1 and 4, in that order.
                    infoDialog.setOnShowListener(new PurchaseDialogButtonColorListener(infoDialog, 0));
                    infoDialog.show();
                    return;
                }
                return;
            case 4:
                // Option 1 is weekly and 2 is lifetime; lifetimeCount is compared to 1 below and
                // every other value follows the lifetime path.
                SubscriptionActivity.postIntToUi(this.activity, 1);
                return;
            case 5:
                SubscriptionActivity.postIntToUi(this.activity, 2);
                return;
            default:
                if (!SubscriptionActivity.isFirebaseTestLab(this.activity)) {
                    subscriptionActivity = this.activity;
                    if (!(subscriptionActivity.activityRef == null || subscriptionActivity.activityRef.get() == null)) {
                        // Purchase flow: lifetimeCount 1 is the recurring plan, anything else
                        // is lifetime. An owned or current plan opens ManageSubscriptionActivity
                        // instead of buying.
                        if (this.activity.weeklyCount == 1) {
                            // With weeklyCount 1 and lifetimeCount 1, a currentPlan of
                            // "standard_plan" in any letter case goes straight to the manage
                            // screen.
                            if (this.activity.lifetimeCount == 1) {
                                if (!"standard_plan".equalsIgnoreCase(this.activity.currentPlan)) {
                                    // An inactive premium plan while choosing standard gets the
                                    // store info dialog, whose buttons the
                                    // SubscriptionDialogClickListener types 3 and 4 handle, instead of
                                    // a direct purchase.
                                    if ("premium_plan".equalsIgnoreCase(this.activity.currentPlan) && !this.activity.weeklyFlag) {
                                        subscriptionActivity = this.activity;
                                        if (subscriptionActivity.activityRef != null) {
                                            if (subscriptionActivity.activityRef.get() != null) {
                                                if (this.activity.playStoreInfoView.getParent() != null) {
                                                    ((ViewGroup) this.activity.playStoreInfoView.getParent()).removeView(this.activity.playStoreInfoView);
                                                }
                                                this.activity.playStoreInfoView = this.activity.getLayoutInflater().inflate(R.layout.playstore_info_layout, null);
                                                MaterialAlertDialogBuilder infoBuilder = new MaterialAlertDialogBuilder((Context) this.activity.activityRef.get());
                                                infoBuilder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                                                infoBuilder.setView(this.activity.playStoreInfoView);
                                                // In this dialog, close is type 4 and accept is type
                                                // 3. The mirror dialog for the other count uses 2
                                                // and 1.
                                                infoBuilder.setNegativeButton(this.activity.getResources().getString(R.string.close), new SubscriptionDialogClickListener(this.activity, 4));
                                                infoBuilder.setPositiveButton(this.activity.getResources().getString(R.string.accept), new SubscriptionDialogClickListener(this.activity, 3));
                                                infoBuilder.setCancelable(false);
                                                AlertDialog infoDialog = infoBuilder.create();
                                                infoDialog.setOnShowListener(new PurchaseDialogButtonColorListener(infoDialog, 2));
                                                infoDialog.show();
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    // A premium plan with a downgrade already pending goes to the
                                    // manage screen below, as the standard plan does.
                                    if (!"premium_plan".equalsIgnoreCase(this.activity.currentPlan) || !this.activity.weeklyFlag) {
                                        // Trace with currentPlan null: neither plan name matches.
                                        // If pendingFlag is set and lifetimeDetails is non-null,
                                        // standardDetails is bought with lifetimeDetails;
                                        // otherwise standardDetails is bought with weeklyDetails.
                                        if (this.activity.pendingFlag) {
                                            subscriptionOptions = this.activity.lifetimeDetails;
                                            if (subscriptionOptions != null) {
                                                SubscriptionActivity.launchPurchase(this.activity, this.activity.standardDetails, subscriptionOptions);
                                                return;
                                            }
                                        }
                                        subscriptionProduct = this.activity.standardDetails;
                                        subscriptionOptions = this.activity.weeklyDetails;
                                        SubscriptionActivity.launchPurchase(this.activity, subscriptionProduct, subscriptionOptions);
                                        return;
                                    }
                                }
                                intent = new Intent((Context) this.activity.activityRef.get(), ManageSubscriptionActivity.class);
                                this.activity.startActivity(intent);
                                return;
                            } else if (this.activity.lifetimeFlag) {
                                intent = new Intent((Context) this.activity.activityRef.get(), ManageSubscriptionActivity.class);
                                this.activity.startActivity(intent);
                                return;
                            } else {
                                subscriptionProduct = this.activity.weeklyOffer;
                            }
                        } else {
                            // When weeklyCount is not 1, the same steps run with the plan names
                            // swapped. A current "premium_plan" goes to the manage screen. A
                            // "standard_plan" without weeklyFlag gets the info dialog. Anything
                            // else buys premiumDetails.
                            if (this.activity.lifetimeCount == 1) {
                                if (!"premium_plan".equalsIgnoreCase(this.activity.currentPlan)) {
                                    // Example: currentPlan "Standard_Plan" with weeklyFlag true
                                    // fails this test and goes on to buy premiumDetails with
                                    // pendingDetails.
                                    if ("standard_plan".equalsIgnoreCase(this.activity.currentPlan) && !this.activity.weeklyFlag) {
                                        subscriptionActivity = this.activity;
                                        if (subscriptionActivity.activityRef != null) {
                                            if (subscriptionActivity.activityRef.get() != null) {
                                                if (this.activity.playStoreInfoView.getParent() != null) {
                                                    ((ViewGroup) this.activity.playStoreInfoView.getParent()).removeView(this.activity.playStoreInfoView);
                                                }
                                                this.activity.playStoreInfoView = this.activity.getLayoutInflater().inflate(R.layout.playstore_info_layout, null);
                                                MaterialAlertDialogBuilder infoBuilder = new MaterialAlertDialogBuilder((Context) this.activity.activityRef.get());
                                                infoBuilder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                                                infoBuilder.setView(this.activity.playStoreInfoView);
                                                infoBuilder.setNegativeButton(this.activity.getResources().getString(R.string.close), new SubscriptionDialogClickListener(this.activity, 2));
                                                infoBuilder.setPositiveButton(this.activity.getResources().getString(R.string.accept), new SubscriptionDialogClickListener(this.activity, 1));
                                                infoBuilder.setCancelable(false);
                                                AlertDialog infoDialog = infoBuilder.create();
                                                infoDialog.setOnShowListener(new PurchaseDialogButtonColorListener(infoDialog, 1));
                                                infoDialog.show();
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    // The premium path has no trial check; it always uses
                                    // pendingDetails.
                                    subscriptionProduct = this.activity.premiumDetails;
                                    subscriptionOptions = this.activity.pendingDetails;
                                    SubscriptionActivity.launchPurchase(this.activity, subscriptionProduct, subscriptionOptions);
                                    return;
                                }
                                intent = new Intent((Context) this.activity.activityRef.get(), ManageSubscriptionActivity.class);
                                this.activity.startActivity(intent);
                                return;
                            } else if (this.activity.downgradeFlag) {
                                intent = new Intent((Context) this.activity.activityRef.get(), ManageSubscriptionActivity.class);
                                this.activity.startActivity(intent);
                                return;
                            } else {
                                subscriptionProduct = this.activity.lifetimeOffer;
                            }
                        }
                        // Lifetime purchases always show the store info dialog first. Accept buys
                        // the chosen lifetime product through LifetimePurchaseClickListener;
                        // close uses type 6.
                        subscriptionActivity = this.activity;
                        if (!(subscriptionActivity.activityRef == null || this.activity.activityRef.get() == null)) {
                            // Each of the three store info dialogs replaces playStoreInfoView with
                            // a fresh inflation after detaching the old one from its parent.
                            if (this.activity.playStoreInfoView.getParent() != null) {
                                ((ViewGroup) this.activity.playStoreInfoView.getParent()).removeView(this.activity.playStoreInfoView);
                            }
                            this.activity.playStoreInfoView = this.activity.getLayoutInflater().inflate(R.layout.playstore_info_layout, null);
                            MaterialAlertDialogBuilder infoBuilder = new MaterialAlertDialogBuilder((Context) this.activity.activityRef.get());
                            infoBuilder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                            infoBuilder.setView(this.activity.playStoreInfoView);
                            infoBuilder.setNegativeButton(this.activity.getResources().getString(R.string.close), new SubscriptionDialogClickListener(this.activity, 6));
                            // subscriptionProduct is weeklyOffer when weeklyCount is 1 and
                            // lifetimeOffer otherwise. It is fixed into the listener when the
                            // dialog is built.
                            infoBuilder.setPositiveButton(this.activity.getResources().getString(R.string.accept), new LifetimePurchaseClickListener(this.activity, subscriptionProduct, 1));
                            infoBuilder.setCancelable(false);
                            AlertDialog infoDialog = infoBuilder.create();
                            infoDialog.setOnShowListener(new PurchaseDialogButtonColorListener(infoDialog, 4));
                            infoDialog.show();
                            return;
                        }
                    }
                    // Reached when the activity reference is gone: nothing happens.
                    return;
                }
                // Reached on a Firebase Test Lab device: the purchase path is skipped entirely.
                return;
        }
    }
}
