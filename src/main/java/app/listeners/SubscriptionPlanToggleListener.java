/*
 * Click handler that posts a PlanViewUpdater carrying both plan values to the activity's UI
 * thread, with mode choosing updater kind 2 or 3. Mode 0 also adjusts the activity's weeklyCount
 * and lifetimeCount and passes lifetimeCount to postIntToUi.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;

import java.lang.ref.Reference;

import store.dynamicapps.aimaven.SubscriptionActivity;

public final class SubscriptionPlanToggleListener implements View.OnClickListener {
    public final int mode;
    public final int firstPlanValue;
    public final SubscriptionActivity activity;
    public final int secondPlanValue;

    public SubscriptionPlanToggleListener(SubscriptionActivity activity, int firstPlanValue, int secondPlanValue, int index) {
        // The constructor's last argument, index, becomes mode.
        this.mode = index;
        this.activity = activity;
        this.firstPlanValue = firstPlanValue;
        this.secondPlanValue = secondPlanValue;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        int secondPlanValue = this.secondPlanValue;
        int firstPlanValue = this.firstPlanValue;
        SubscriptionActivity subscriptionActivity = this.activity;
        switch (mode) {
            case 0: {
                Reference reference = subscriptionActivity.activityRef;
                if (reference != null && reference.get() != null) {
                    ((Activity) subscriptionActivity.activityRef.get()).runOnUiThread(new PlanViewUpdater(this, firstPlanValue, secondPlanValue, 2));
                }
                // These counter steps run even when the updater was skipped because the activity
                // was unreachable. When weeklyCount was 2, lifetimeCount becomes 2 if lifetimeFlag
                // is set and 1 otherwise.
                if (subscriptionActivity.weeklyCount == 2) {
                    if (subscriptionActivity.lifetimeFlag) {
                        subscriptionActivity.lifetimeCount = 2;
                    } else {
                        subscriptionActivity.lifetimeCount = 1;
                    }
                }
                // weeklyCount is set to 1 in either case, so a repeat click leaves lifetimeCount
                // unchanged.
                subscriptionActivity.weeklyCount = 1;
                // Receives lifetimeCount even when the block above left it as it was.
                SubscriptionActivity.postIntToUi(subscriptionActivity, subscriptionActivity.lifetimeCount);
                return;
            }
            default: {
                // Other modes only post updater kind 3 and leave the counters alone.
                Reference reference = subscriptionActivity.activityRef;
                if (reference != null && reference.get() != null) {
                    ((Activity) subscriptionActivity.activityRef.get()).runOnUiThread(new PlanViewUpdater(this, firstPlanValue, secondPlanValue, 3));
                    return;
                }
                return;
            }
        }
    }
}
