package app.billing;

import android.app.Activity;

import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.listeners.SubscriptionDialogClickListener;

import store.dynamicapps.aimaven.SubscribeDialogFragment;
import store.dynamicapps.aimaven.SubscriptionActivity;

/**
 * Billing callbacks in one class; kind picks the job and the type target is cast
 * to: 28 SubscribeDialogFragment's purchase updates, 29 SubscriptionDialogClickListener's purchase
 * query for a switch from premium to standard (the store info dialog's Accept).
 */
public final class PurchasesListener implements PurchasesUpdatedListener, PurchasesResponseListener {
    public final int kind;
    public final Object target;

    public PurchasesListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 28: a completed purchase closes the dialog and marks it, so the dismiss shows the chat
     * screen's overlay and refreshes its plan a little later. Cancelled or failed purchases leave
     * the dialog open.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The cast holds only for kind 28; another target type throws ClassCastException.
        SubscribeDialogFragment fragment = (SubscribeDialogFragment) this.target;
        // An OK result with a null or empty list counts as no purchase, so the dialog stays open.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            return;
        }
        // The flag is set even when the dialog is not dismissed because the context has gone.
        fragment.refreshOnDismiss = true;
        if (fragment.activityRef != null && fragment.activityRef.get() != null) {
            // The update can arrive before the host resumes, so the state may already be saved.
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Kind 29: the owned premium subscription is replaced by the standard weekly plan. The switch
     * is deferred, so premium stays until the end of the paid period.
     */
    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Kind 29 expects target to be a SubscriptionDialogClickListener; its activity holds the
        // plan details.
        SubscriptionActivity activity = ((SubscriptionDialogClickListener) this.target).activity;
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        switchPlan(activity, purchases, "premium_plan", activity.standardDetails, activity.weeklyDetails,
                BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED);
    }

    /**
     * Launches the purchase of product with offer as a replacement of the owned subscription
     * oldProductId, with the stored user id attached. Nothing is launched when the context is
     * gone, the product or offer has not loaded, or no purchase of oldProductId is found on this
     * Play account.
     */
    public static void switchPlan(SubscriptionActivity activity, List<Purchase> purchases, String oldProductId,
                                  ProductDetails product, ProductDetails.SubscriptionOfferDetails offer, int replacementMode) {
        // Any missing input ends the call silently; the user sees no error.
        if (activity.activityRef == null || activity.activityRef.get() == null || product == null || offer == null || purchases == null) {
            return;
        }
        String oldPurchaseToken = null;
        // When several purchases contain oldProductId, the token of the last one is kept.
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(oldProductId)) {
                oldPurchaseToken = purchase.getPurchaseToken();
            }
        }
        // Without an owned old plan nothing is launched, not even a plain purchase of the new
        // product.
        if (oldPurchaseToken == null) {
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productParamsBuilder.setProductDetails(product);
        productParamsBuilder.setOfferToken(offer.getOfferToken());
        BillingFlowParams.SubscriptionUpdateParams.Builder updateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
        updateParamsBuilder.setOldPurchaseToken(oldPurchaseToken);
        // The mode sets how the switch is billed: DEFERRED for kind 29, CHARGE_PRORATED_PRICE for
        // the upgrade.
        updateParamsBuilder.setSubscriptionReplacementMode(replacementMode);
        // An absent userId gives null, which is passed on unchanged as the account id.
        String userId = activity.preferences.getString("userId", null);
        BillingFlowParams.Builder requestBuilder = BillingFlowParams.newBuilder();
        // Exactly one product is bought in this flow.
        requestBuilder.setProductDetailsParamsList(List.of(productParamsBuilder.build()));
        requestBuilder.setSubscriptionUpdateParams(updateParamsBuilder.build());
        requestBuilder.setObfuscatedAccountId(userId);
        activity.billingClient.launchBillingFlow((Activity) activity.activityRef.get(), requestBuilder.build());
    }
}
