package app.billing;

import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import app.listeners.SubscriptionDialogClickListener;

import store.dynamicapps.aimaven.SubscriptionActivity;

/**
 * Purchase query of SubscriptionDialogClickListener action 1 (the store info dialog's Accept on an
 * upgrade): the owned standard subscription is replaced by the premium weekly plan at once, and
 * the rest of the paid standard period is credited against the premium price.
 */
public final class UpgradePurchasesListener implements PurchasesResponseListener {
    public final SubscriptionDialogClickListener listener;

    public UpgradePurchasesListener(SubscriptionDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // The activity is reached through the click listener that started this query.
        SubscriptionActivity activity = this.listener.activity;
        // A failed query drops the upgrade silently; switchPlan is not called.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        // If premiumDetails or pendingDetails has not loaded, switchPlan returns without launching
        // anything.
        PurchasesListener.switchPlan(activity, purchases, "standard_plan", activity.premiumDetails, activity.pendingDetails,
                BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE);
    }
}
