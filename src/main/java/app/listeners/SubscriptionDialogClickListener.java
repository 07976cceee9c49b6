/*
 * Answers a subscription dialog button by asking the billing client for the user's existing "subs"
 * purchases. Actions 1 and 3 build the same query and differ only in the listener that gets the
 * result; other actions do nothing.
 */
package app.listeners;

import android.content.DialogInterface;

import com.android.billingclient.api.QueryPurchasesParams;

import store.dynamicapps.aimaven.SubscriptionActivity;

public final class SubscriptionDialogClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final SubscriptionActivity activity;

   public SubscriptionDialogClickListener(SubscriptionActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      int action = this.action;
      if (action == 1) {
         QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder();
         paramsBuilder.setProductType("subs");
         QueryPurchasesParams request = paramsBuilder.build();
         // The query is asynchronous; UpgradePurchasesListener receives this listener and, through
         // it, the activity and its billing client.
         this.activity.billingClient.queryPurchasesAsync(request, new app.billing.UpgradePurchasesListener(this));
      } else if (action == 3) {
         QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder();
         paramsBuilder.setProductType("subs");
         QueryPurchasesParams request = paramsBuilder.build();
         this.activity.billingClient.queryPurchasesAsync(request, new app.billing.PurchasesListener(this, 29));
      }

   }
}
