/*
 * Starts a Google Play Billing purchase flow for one ProductDetails when a dialog button is
 * tapped. Both branches build the same BillingFlowParams from that product and the stored "userId"
 * preference. They then call launchBillingFlow on the target's billingClient, using the Activity
 * held in the target's activityRef.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import java.lang.ref.Reference;
import java.util.List;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import store.dynamicapps.aimaven.SubscribeDialogFragment;
import store.dynamicapps.aimaven.SubscriptionActivity;

/**
 * Dialog click handler that starts a lifetime (one-time) purchase; mode 0 expects a
 * SubscribeDialogFragment as target, any other mode a SubscriptionActivity, and a mismatch throws
 * ClassCastException.
 */
public final class LifetimePurchaseClickListener implements DialogInterface.OnClickListener {
    /**
     * Decides how target is cast in onClick.
     */
    public final int mode;
    /**
     * Held as Object so one listener class serves both target types; the target must expose
     * activityRef, preferences and billingClient through the type its mode expects.
     */
    public final Object target;
    /**
     * The product to buy; when it is null, a click does nothing.
     */
    public final ProductDetails plan;

    public LifetimePurchaseClickListener(Object target, ProductDetails plan, int mode) {
        this.mode = mode;
        this.target = target;
        this.plan = plan;
    }

    @Override
    public final void onClick(DialogInterface di, int whichButton) {
        int billingMode = this.mode;
        ProductDetails entitlementProduct = this.plan;
        Object billingHandler = this.target;
        switch (billingMode) {
            case 0: {
                SubscribeDialogFragment subSelectDialog = (SubscribeDialogFragment) billingHandler;
                Reference activityRef = subSelectDialog.activityRef;
                // The flow starts only while the activity is still reachable and a product is set;
                // otherwise the tap is ignored with no feedback.
                if (activityRef != null && activityRef.get() != null && entitlementProduct != null) {
                    BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    paramsBuilder.setProductDetails(entitlementProduct);
                    // List.of gives an immutable list holding a single entry, so exactly one
                    // product is offered in the flow.
                    List productList = List.of(paramsBuilder.build());
                    String userId = subSelectDialog.preferences.getString("userId", null);
                    BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                    flowBuilder.setProductDetailsParamsList(productList);
                    flowBuilder.setObfuscatedAccountId(userId);
                    BillingFlowParams flowParams = flowBuilder.build();
                    // launchBillingFlow takes an Activity, so the one held by activityRef is
                    // passed rather than the fragment itself.
                    subSelectDialog.billingClient.launchBillingFlow((Activity) subSelectDialog.activityRef.get(), flowParams);
                }
                return;
            }
            default: {
                // Same steps as case 0, with every value read from a SubscriptionActivity.
                SubscriptionActivity subSelectActivity = (SubscriptionActivity) billingHandler;
                Reference activityRef = subSelectActivity.activityRef;
                if (activityRef != null && activityRef.get() != null && entitlementProduct != null) {
                    BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    paramsBuilder.setProductDetails(entitlementProduct);
                    List productList = List.of(paramsBuilder.build());
                    String userId = subSelectActivity.preferences.getString("userId", null);
                    BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                    flowBuilder.setProductDetailsParamsList(productList);
                    flowBuilder.setObfuscatedAccountId(userId);
                    BillingFlowParams flowParams = flowBuilder.build();
                    subSelectActivity.billingClient.launchBillingFlow((Activity) subSelectActivity.activityRef.get(), flowParams);
                }
                return;
            }
        }
    }
}
