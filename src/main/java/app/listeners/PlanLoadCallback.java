/*
 * Receives Play Billing product-detail query results for a SubscribeDialogFragment and copies the
 * matching products, offers and formatted prices into its fields. Mode 0 reads the subscription
 * products "standard_plan" and "premium_plan" and their offers; any other mode reads the one-time
 * products "standard_lifetime" and "premium_lifetime". When a standard price is found, a
 * DispatchRunnable (variant 8 or 9) is posted to the UI thread. In every case the latch, if
 * present, is counted down once, so a thread waiting on it resumes even when the query failed or
 * returned nothing.
 */
package app.listeners;

import android.app.Activity;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.ProductDetails;
import store.dynamicapps.aimaven.SubscribeDialogFragment;

public final class PlanLoadCallback implements ProductDetailsResponseListener {
    public final int mode;
    public final SubscribeDialogFragment fragment;
    /**
     * Optional; when it is null, no waiting thread is signalled.
     */
    public final CountDownLatch latch;

    public PlanLoadCallback(SubscribeDialogFragment fragment, CountDownLatch latch, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.latch = latch;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult result, List products) {
        int mode = this.mode;
        CountDownLatch latch = this.latch;
        SubscribeDialogFragment fragment = this.fragment;
        switch (mode) {
            case 0: {
                Reference activityRef = fragment.activityRef;
                // Response code 0 is BillingResponseCode.OK. A null result, any other code or a
                // gone activity skips all parsing but still reaches the countDown below.
                if (activityRef != null && activityRef.get() != null && result != null && result.getResponseCode() == 0) {
                    for (ProductDetails subscription : (ArrayList<ProductDetails>) products) {
                        // Product ids are matched ignoring case; products with any other id are
                        // skipped.
                        boolean isStandard = subscription.getProductId().equalsIgnoreCase("standard_plan");
                        List offers = subscription.getSubscriptionOfferDetails();
                        if (isStandard) {
                            fragment.standardDetails = subscription;
                            for (SubscriptionOfferDetails option : (List<SubscriptionOfferDetails>) offers) {
                                String offerId = option.getOfferId();
                                // The base plan carries no offer id
                                if (offerId == null) {
                                    // The base-plan offer is kept, and the formatted price of its
                                    // first pricing phase becomes the displayed standard price.
                                    fragment.weeklyDetails = option;
                                    // Only phase 0 is read; when a plan has several phases, the
                                    // prices of the later ones are not shown.
                                    fragment.standardPlanTag = ((PricingPhase) option.getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                    Reference ref = fragment.activityRef;
                                    // The UI update is posted as soon as the standard base plan is
                                    // parsed, before premium products are handled, so it can run
                                    // before premiumPlanTag is set.
                                    if (ref != null && ref.get() != null) {
                                        ((Activity) fragment.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 8));
                                    }
                                    // continue skips the free-trial comparison below, which would
                                    // throw on a null offerId.
                                    continue;
                                }
                                // The offer with id "standard-plan-free-trial" is stored in
                                // lifetimeDetails; other offers on the standard plan are dropped.
                                if (offerId.equalsIgnoreCase("standard-plan-free-trial")) {
                                    fragment.lifetimeDetails = option;
                                }
                            }
                            continue;
                        }
                        if (subscription.getProductId().equalsIgnoreCase("premium_plan")) {
                            fragment.premiumDetails = subscription;
                            for (SubscriptionOfferDetails option : (List<SubscriptionOfferDetails>) offers) {
                                // Premium offers are picked by base plan id, not offer id, so
                                // every offer on "premium-base-plan" matches and the last one
                                // iterated is the one kept.
                                if (option.getBasePlanId().equalsIgnoreCase("premium-base-plan")) {
                                    fragment.pendingDetails = option;
                                    fragment.premiumPlanTag = ((PricingPhase) option.getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                }
                            }
                        }
                    }
                }
                if (latch != null) {
                    latch.countDown();
                }
                return;
            }
            default: {
                Reference activityRef = fragment.activityRef;
                if (activityRef != null && activityRef.get() != null && result != null && result.getResponseCode() == 0) {
                    for (ProductDetails oneTime : (ArrayList<ProductDetails>) products) {
                        // "standard_lifetime" fills weeklyOffer and weeklyPlanTag and posts
                        // DispatchRunnable 9; "premium_lifetime" only fills lifetimeOffer and
                        // lifetimePlanTag, with no UI post.
                        if (oneTime.getProductId().equalsIgnoreCase("standard_lifetime")) {
                            fragment.weeklyOffer = oneTime;
                            OneTimePurchaseOfferDetails standardOffer = oneTime.getOneTimePurchaseOfferDetails();
                            fragment.weeklyPlanTag = standardOffer.getFormattedPrice();
                            Reference ref = fragment.activityRef;
                            if (ref != null && ref.get() != null) {
                                ((Activity) fragment.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 9));
                            }
                            continue;
                        }
                        if (oneTime.getProductId().equalsIgnoreCase("premium_lifetime")) {
                            fragment.lifetimeOffer = oneTime;
                            OneTimePurchaseOfferDetails premiumOffer = oneTime.getOneTimePurchaseOfferDetails();
                            fragment.lifetimePlanTag = premiumOffer.getFormattedPrice();
                        }
                    }
                }
                if (latch != null) {
                    latch.countDown();
                }
                return;
            }
        }
    }
}
