/*
 * Runnable that shows a short "error" toast for the FreePlanSubscription held by a
 * ResponseDispatcher; the action code only picks the context. Action 1 uses the context from
 * activityRef, and every other code uses the application context.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

import store.dynamicapps.aimaven.FreePlanSubscription;

public final class FreePlanErrorToast implements Runnable {
    public final int action;
    public final ResponseDispatcher host;

    public FreePlanErrorToast(ResponseDispatcher host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        int action = this.action;
        final ResponseDispatcher dispatcher = this.host;
        switch (action) {
            case 0:
                // dispatcher.target must be a FreePlanSubscription, or the cast throws
                // ClassCastException.
                Context ctx = ((FreePlanSubscription) dispatcher.target).getApplicationContext();
                Toast.makeText(ctx, "error", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // Needs activityRef to hold a live activity; the other cases rely on the
                // application context instead.
                Context ctx2 = (Context) ((FreePlanSubscription) dispatcher.target).activityRef.get();
                Toast.makeText(ctx2, "error", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Context ctx3 = ((FreePlanSubscription) dispatcher.target).getApplicationContext();
                Toast.makeText(ctx3, "error", Toast.LENGTH_SHORT).show();
                break;
            default:
                Context ctx4 = ((FreePlanSubscription) dispatcher.target).getApplicationContext();
                Toast.makeText(ctx4, "error", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
