package app.listeners;

import android.app.Activity;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import billing.BillingResult;
import billing.OneTimeOffer;
import billing.PricingPhase;
import billing.ProductDetailsListener;
import billing.SubscriptionOptions;
import billing.SubscriptionProduct;
import store.dynamicapps.aimaven.SubscribeDialogFragment;

/**
 * Fills SubscribeDialogFragment with plan prices; mode 0 handles subscriptions, any other mode
 * one-time products.
 */
public final class PlanLoadCallback implements ProductDetailsListener {
    public final int mode;
    public final SubscribeDialogFragment fragment;
    public final CountDownLatch latch;

    public PlanLoadCallback(SubscribeDialogFragment fragment, CountDownLatch latch, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.latch = latch;
    }

    @Override
    public final void onProductDetails(BillingResult result, ArrayList products) {
        int sq = this.mode;
        CountDownLatch latch = this.latch;
        SubscribeDialogFragment fragment = this.fragment;
        switch (sq) {
            case 0: {
                Reference contextRef = fragment.contextRef;
                // A cleared context or a response code other than 0 (OK) skips parsing, but the
                // latch is still counted down.
                if (contextRef != null && contextRef.get() != null && result != null && result.responseCode == 0) {
                    for (SubscriptionProduct subscription : (ArrayList<SubscriptionProduct>) products) {
                        boolean isStandard = subscription.productId.equalsIgnoreCase("standard_plan");
                        List offers = subscription.offers;
                        if (isStandard) {
                            fragment.standardDetails = subscription;
                            for (SubscriptionOptions option : (List<SubscriptionOptions>) offers) {
                                String offerId = option.offerId;
                                // The base plan carries no offer id
                                if (offerId == null) {
                                    fragment.weeklyDetails = option;
                                    // Reads the first pricing phase only; an empty phase list
                                    // would throw here.
                                    fragment.standardPlanTag = ((PricingPhase) option.pricingPhases.phaseList.get(0)).formattedPrice;
                                    Reference ref = fragment.contextRef;
                                    if (ref != null && ref.get() != null) {
                                        ((Activity) fragment.contextRef.get()).runOnUiThread(new SubscribeLoadFragment(this, 8));
                                    }
                                    // The base plan is handled completely above; continue skips
                                    // the free-trial check for it.
                                    continue;
                                }
                                if (offerId.equalsIgnoreCase("standard-plan-free-trial")) {
                                    fragment.lifetimeDetails = option;
                                }
                            }
                            continue;
                        }
                        if (subscription.productId.equalsIgnoreCase("premium_plan")) {
                            fragment.premiumDetails = subscription;
                            for (SubscriptionOptions pm : (List<SubscriptionOptions>) offers) {
                                // A null basePlanId on any premium option throws here.
                                if (pm.basePlanId.equalsIgnoreCase("premium-base-plan")) {
                                    fragment.pendingDetails = pm;
                                    fragment.premiumPlanTag = ((PricingPhase) pm.pricingPhases.phaseList.get(0)).formattedPrice;
                                }
                            }
                        }
                    }
                }
                // Counted down on every path so a waiting caller is never stuck on a failed or
                // empty load.
                if (latch != null) {
                    latch.countDown();
                }
                return;
            }
            default: {
                Reference contextRef = fragment.contextRef;
                if (contextRef != null && contextRef.get() != null && result != null && result.responseCode == 0) {
                    for (SubscriptionProduct oneTime : (ArrayList<SubscriptionProduct>) products) {
                        // Only the standard lifetime product posts a UI refresh (code 9); premium
                        // lifetime only sets fields.
                        if (oneTime.productId.equalsIgnoreCase("standard_lifetime")) {
                            fragment.weeklyOffer = oneTime;
                            OneTimeOffer dfDR = oneTime.getOneTimeOffer();
                            fragment.weeklyPlanTag = dfDR.formattedPrice;
                            Reference ref = fragment.contextRef;
                            if (ref != null && ref.get() != null) {
                                ((Activity) fragment.contextRef.get()).runOnUiThread(new SubscribeLoadFragment(this, 9));
                            }
                            continue;
                        }
                        if (oneTime.productId.equalsIgnoreCase("premium_lifetime")) {
                            fragment.lifetimeOffer = oneTime;
                            OneTimeOffer dfDR2 = oneTime.getOneTimeOffer();
                            fragment.lifetimePlanTag = dfDR2.formattedPrice;
                        }
                    }
                }
                // Same rule as mode 0: the latch is counted down whether or not parsing ran.
                if (latch != null) {
                    latch.countDown();
                }
                return;
            }
        }
    }
}
