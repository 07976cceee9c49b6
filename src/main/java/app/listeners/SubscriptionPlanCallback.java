package app.listeners;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import store.dynamicapps.aimaven.SubscriptionActivity;
import x1.h_2;
import x1.k_2;
import x1.l_2;
import x1.m_2;
import x1.n_2;
import x1.p;

public final class SubscriptionPlanCallback implements n_2, p {

    public final SubscriptionActivity activity;

    public SubscriptionPlanCallback(SubscriptionActivity activity) {
        this.activity = activity;
    }


    @Override
    public void i(h_2 billingResult, List list) {
        if(billingResult.a == 0) {
            if(list != null) {
                activity.subscribed = true;
            }
        }
    }

    @Override
    public void j(h_2 billingResult, ArrayList list) {
        if(billingResult.a == 0) {
            for(m_2 plan : (ArrayList<m_2>) list) {
                if(plan.c.equalsIgnoreCase("standard_plan")) {
                    activity.standardDetails = plan;
                    for(l_2 subscriptionOptions : (List<l_2>) plan.h) {
                        if(subscriptionOptions.b == null) {
                            activity.weeklyDetails = subscriptionOptions;
                            activity.standardPlanTag = ((k_2) subscriptionOptions.d.a.get(0)).a;
                            if(activity.contextRef != null && activity.contextRef.get() != null) {
                                ((Activity) activity.contextRef.get()).runOnUiThread(new RefreshRunnable(this, 10));
                            }
                        } else {
                            if (subscriptionOptions.b.equalsIgnoreCase("standard-plan-free-trial")) {
                                activity.lifetimeDetails = subscriptionOptions;
                            }
                        }
                    }

                } else {
                    if(plan.c.equalsIgnoreCase("premium_plan")) {
                        activity.premiumDetails = plan;
                        for(l_2 subscriptionOptions : (List<l_2>) plan.h) {
                            if(subscriptionOptions.a.equalsIgnoreCase("premium-base-plan")) {
                                activity.pendingDetails = subscriptionOptions;
                                activity.premiumPlanTag = ((k_2) subscriptionOptions.d.a.get(0)).a;
                            }
                        }
                    }

                }
            }
        }
    }
}
