package app.listeners;

import android.content.DialogInterface;

import store.dynamicapps.aimaven.SubscriptionActivity;

/**
 * Dialog handler that queries subscription purchases; actions 1 and 3 differ only in the callback
 * that gets the result.
 */
public final class SubscriptionClickListener2 implements DialogInterface.OnClickListener {
   public final int action;
   public final SubscriptionActivity activity;

   public SubscriptionClickListener2(SubscriptionActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      int action = this.action;
      if (action == 1) {
         x1.t_2 paramsBuilder = new x1.t_2();
         // "subs" limits the query to subscription products.
         paramsBuilder.b = "subs";
         h9.e_2 request = new h9.e_2(paramsBuilder);
         this.activity.billingClient.e(request, new a3.c_2(this));
      } else if (action == 3) {
         x1.t_2 paramsBuilder = new x1.t_2();
         paramsBuilder.b = "subs";
         h9.e_2 request = new h9.e_2(paramsBuilder);
         this.activity.billingClient.e(request, new g2.j_2(this, 29));
      }

   }
}
