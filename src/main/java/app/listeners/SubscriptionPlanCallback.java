/*
 * Receives Play Billing query results for SubscriptionActivity and copies what it needs into that
 * activity's fields. A successful purchases query marks the user as subscribed. A successful
 * product details query picks out the standard and premium plans, their offers and their formatted
 * prices.
 */
package app.listeners;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import store.dynamicapps.aimaven.SubscriptionActivity;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;

public final class SubscriptionPlanCallback implements PurchasesResponseListener, ProductDetailsResponseListener {

    public final SubscriptionActivity activity;

    public SubscriptionPlanCallback(SubscriptionActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        // Response code 0 is BillingResponseCode.OK. Any non-null list then sets subscribed, and
        // nothing here sets it back to false.
        if(billingResult.getResponseCode() == 0) {
            if(list != null) {
                activity.subscribed = true;
            }
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        if(billingResult.getResponseCode() == 0) {
            for(ProductDetails plan : (ArrayList<ProductDetails>) list) {
                if(plan.getProductId().equalsIgnoreCase("standard_plan")) {
                    activity.standardDetails = plan;
                    // The offer with no offer id is the base plan offer. Its first pricing phase
                    // gives standardPlanTag, and a UI update is posted through DispatchRunnable
                    // with code 10 when activityRef still holds the activity.
                    for(SubscriptionOfferDetails subscriptionOptions : plan.getSubscriptionOfferDetails()) {
                        if(subscriptionOptions.getOfferId() == null) {
                            activity.weeklyDetails = subscriptionOptions;
                            activity.standardPlanTag = ((PricingPhase) subscriptionOptions.getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                            if(activity.activityRef != null && activity.activityRef.get() != null) {
                                ((Activity) activity.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 10));
                            }
                        } else {
                            // The trial offer is matched by offer id, ignoring case; when several
                            // offers match, the last one in the list is kept.
                            if (subscriptionOptions.getOfferId().equalsIgnoreCase("standard-plan-free-trial")) {
                                activity.lifetimeDetails = subscriptionOptions;
                            }
                        }
                    }

                } else {
                    if(plan.getProductId().equalsIgnoreCase("premium_plan")) {
                        activity.premiumDetails = plan;
                        for(SubscriptionOfferDetails subscriptionOptions : plan.getSubscriptionOfferDetails()) {
                            // For premium, the offer is picked by base plan id instead; its price
                            // is stored, but no UI update is posted from here.
                            if(subscriptionOptions.getBasePlanId().equalsIgnoreCase("premium-base-plan")) {
                                activity.pendingDetails = subscriptionOptions;
                                activity.premiumPlanTag = ((PricingPhase) subscriptionOptions.getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                            }
                        }
                    }

                }
            }
        }
    }
}
