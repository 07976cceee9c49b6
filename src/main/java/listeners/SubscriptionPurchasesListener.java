package listeners;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.tasks.DelayedTask;

import store.dynamicapps.aimaven.SubscriptionActivity;

/**
 * SubscriptionActivity's purchase updates. After a completed purchase the plan status is asked
 * again from the backend: later resumes wait 3 seconds before asking (delayResume), and the
 * status is also refreshed 3 seconds from now, behind the loading overlay, in case the screen has
 * already resumed. Cancelled or failed purchases change nothing.
 */
public final class SubscriptionPurchasesListener implements PurchasesUpdatedListener {
    public final SubscriptionActivity activity;

    public SubscriptionPurchasesListener(SubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with at least one purchase counts. A cancelled or failed flow, or a
        // null or empty purchase list, returns before the flag or the overlay is touched.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            return;
        }
        // Set before the delayed refresh is posted, so a resume within the next 3 seconds also
        // waits.
        activity.delayResume = true;
        activity.setOverlayVisible(true);
        // Posted on the main looper, so the refresh runs on the UI thread 3000 ms from now,
        // whatever thread delivered this callback.
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(activity, 24), 3000L);
    }
}
