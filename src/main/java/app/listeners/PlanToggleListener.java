/*
 * Handles taps on the plan tabs of the subscribe dialog. Mode 0 selects the standard tab: it posts
 * PlanViewUpdater mode 0 to restyle the views, then updates the dialog's counters and posts
 * lifetimeCount to the UI. Any other mode posts PlanViewUpdater mode 1, which makes its own
 * counter update.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;

import store.dynamicapps.aimaven.SubscribeDialogFragment;

public final class PlanToggleListener implements View.OnClickListener {

    public final int activeColor;
    public final SubscribeDialogFragment fragment;
    public final int mode;
    public final int inactiveColor;

    public PlanToggleListener(final SubscribeDialogFragment dialog, final int activeColor, final int inactiveColor, final int mode) {
        this.mode = mode;
        this.fragment = dialog;
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.mode) {
            case 0:
                // The restyle is posted only while an activity is held, but the counter update
                // below runs either way.
                if (this.fragment.activityRef != null && this.fragment.activityRef.get() != null) {
                    ((Activity) this.fragment.activityRef.get()).runOnUiThread(new PlanViewUpdater(this, this.activeColor, this.inactiveColor, 0));
                }
                // Switching from premium (weeklyCount 2) to standard resets lifetimeCount to 1;
                // for example, 2 and 3 become 1 and 1. A repeat tap on standard keeps
                // lifetimeCount unchanged.
                if (this.fragment.weeklyCount == 2) {
                    this.fragment.lifetimeCount = 1;
                }
                this.fragment.weeklyCount = 1;
                this.fragment.postIntToUi(this.fragment.lifetimeCount);
                return;
            default:
                if (this.fragment.activityRef != null && this.fragment.activityRef.get() != null) {
                    ((Activity) this.fragment.activityRef.get()).runOnUiThread(new PlanViewUpdater(this, this.activeColor, this.inactiveColor, 1));
                }
                return;
        }
    }
}
