package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import java.lang.ref.Reference;

import billing.BillingClientProvider;
import billing.BillingRequest;
import billing.BillingRequestBuilder;
import billing.SubscriptionProduct;
import billingutil.BillingUtils;
import billingutil.ServerTokenResult;
import store.dynamicapps.aimaven.SubscribeDialogFragment;
import store.dynamicapps.aimaven.SubscriptionActivity;

/**
 * Dialog click handler that starts a subscription purchase; mode 0 expects a
 * SubscribeDialogFragment as target, any other mode a SubscriptionActivity, and a mismatch throws
 * ClassCastException.
 */
public final class SubscribeClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final SubscriptionProduct plan;

    public SubscribeClickListener2(Object target, SubscriptionProduct plan, int mode) {
        this.mode = mode;
        this.target = target;
        this.plan = plan;
    }

    @Override
    public final void onClick(DialogInterface di, int whichButton) {
        int billingMode = this.mode;
        SubscriptionProduct entitlementProduct = this.plan;
        Object billingHandler = this.target;
        switch (billingMode) {
            case 0: {
                SubscribeDialogFragment subSelectDialog = (SubscribeDialogFragment) billingHandler;
                Reference contextRef = subSelectDialog.contextRef;
                // Nothing is launched when the context is gone or no plan was chosen, so a tap
                // before product details load does nothing.
                if (contextRef != null && contextRef.get() != null && entitlementProduct != null) {
                    androidx.appcompat.widget.y_2 ba = BillingClientProvider.newParamsBuilder();
                    app.chat.socket.O(entitlementProduct);
                    ServerTokenResult st = BillingUtils.wrap(ba.m());
                    // A missing "userId" preference leaves the request's userId null rather than
                    // failing.
                    String userId = subSelectDialog.preferences.getString("userId", null);
                    BillingRequestBuilder bra = new BillingRequestBuilder();
                    bra.setProducts(st);
                    bra.userId = userId;
                    BillingRequest subscription = bra.build();
                    // The context is read again here; the check above only shows it was alive a
                    // moment earlier.
                    subSelectDialog.billingClient.launchBillingFlow((Activity) subSelectDialog.contextRef.get(), subscription);
                }
                return;
            }
            default: {
                SubscriptionActivity subSelectActivity = (SubscriptionActivity) billingHandler;
                Reference contextRef = subSelectActivity.contextRef;
                // Same guard as mode 0: a cleared reference or null plan makes the click a no-op.
                if (contextRef != null && contextRef.get() != null && entitlementProduct != null) {
                    androidx.appcompat.widget.y_2 ba2 = BillingClientProvider.newParamsBuilder();
                    ba2.O(entitlementProduct);
                    ServerTokenResult st2 = BillingUtils.wrap(ba2.m());
                    String userId2 = subSelectActivity.preferences.getString("userId", null);
                    BillingRequestBuilder bra2 = new BillingRequestBuilder();
                    bra2.setProducts(st2);
                    bra2.userId = userId2;
                    BillingRequest offer = bra2.build();
                    subSelectActivity.billingClient.launchBillingFlow((Activity) subSelectActivity.contextRef.get(), offer);
                }
                return;
            }
        }
    }
}
