/*
 * Runnable that shows a usage value on a FreePlanSubscription's progress bar and its label.
 */
package app.listeners;

import android.widget.TextView;

import store.dynamicapps.aimaven.FreePlanSubscription;

public final class ProgressUpdateRunnable implements Runnable {
    public final ResponseDispatcher host;
    public final double progress;

    public ProgressUpdateRunnable(ResponseDispatcher host, double progress) {
        this.host = host;
        this.progress = progress;
    }

    @Override
    public final void run() {
        FreePlanSubscription sys = (FreePlanSubscription) host.target;
        // The bar takes the value truncated toward zero while the label rounds to two places:
        // 42.756 gives 42 and "42.76 / 100%".
        sys.usageIndicator.setProgress((int) progress);
        TextView view = sys.usageIndicatorText;
        view.setText(String.format("%.2f / 100%%", progress));
    }
}
