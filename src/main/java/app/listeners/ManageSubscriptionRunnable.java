package app.listeners;

import android.content.Context;
import android.widget.Toast;

import store.dynamicapps.aimaven.ManageSubscriptionActivity;

/**
 * Error notice of the manage-subscription request before the screen closes: 0 an unreadable
 * reply, 1 a status other than 200, any other action a failed request. Each shows the "error"
 * toast, as the other screens' subscription requests do.
 */
public final class ManageSubscriptionRunnable implements Runnable {

    /**
     * action names the cause, but every action shows the same toast.
     */
    public final int action;
    /**
     * host.target must be a ManageSubscriptionActivity; run casts it.
     */
    public final ResponseDispatcher host;

    public ManageSubscriptionRunnable(ResponseDispatcher host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void run() {
        // The application context still works after the screen has been finished.
        Context context = ((ManageSubscriptionActivity) host.target).getApplicationContext();
        Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
    }
}
