/*
 * Receives the billing library's answer to a one-time product query. It copies each matching
 * product and its formatted price into fields of SubscriptionActivity, where later purchase and
 * display steps read them. Nothing changes unless the screen is still alive and the query
 * succeeded. The redraw for the standard product is posted with runOnUiThread, so the view change
 * happens on the UI thread.
 */
package app.billing;

import android.app.Activity;

import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import app.listeners.DispatchRunnable;

import store.dynamicapps.aimaven.SubscriptionActivity;

/**
 * Lifetime ("inapp") product details for SubscriptionActivity, the twin of PlanLoadCallback's mode 1
 * for the dialog: standard_lifetime fills weeklyOffer and its price weeklyPlanTag and redraws the
 * lifetime price (DispatchRunnable 11); premium_lifetime only sets lifetimeOffer and
 * lifetimePlanTag.
 */
public final class ProductDetailsCallback implements ProductDetailsResponseListener {
    public final SubscriptionActivity activity;

    public ProductDetailsCallback(SubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> products) {
        SubscriptionActivity activity = this.activity;
        // Response code 0 is OK. A failed query or a cleared activity reference leaves the earlier
        // offers and prices as they were.
        if (activity.activityRef == null || activity.activityRef.get() == null || billingResult == null || billingResult.getResponseCode() != 0) {
            return;
        }
        for (ProductDetails oneTime : products) {
            // Matching ignores case, and a product with neither id is skipped.
            if (oneTime.getProductId().equalsIgnoreCase("standard_lifetime")) {
                activity.weeklyOffer = oneTime;
                activity.weeklyPlanTag = oneTime.getOneTimePurchaseOfferDetails().getFormattedPrice();
                // The reference is checked again right before posting, because the post needs a
                // live Activity.
                if (activity.activityRef != null && activity.activityRef.get() != null) {
                    ((Activity) activity.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 11));
                }
                // An id that matched the standard product cannot match the premium one, so the
                // second test is skipped.
                continue;
            }
            if (oneTime.getProductId().equalsIgnoreCase("premium_lifetime")) {
                activity.lifetimeOffer = oneTime;
                activity.lifetimePlanTag = oneTime.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }
        }
    }
}
