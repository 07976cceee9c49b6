package app.listeners;

import android.content.Context;
import android.widget.Toast;

import store.dynamicapps.aimaven.SubscriptionActivity;

public final class SubscriptionButtonRunnable implements Runnable {

    public final int mode;
    public final ResponseDispatcher host;

    public SubscriptionButtonRunnable(ResponseDispatcher host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void run() {
        switch (mode) {

            /* ===== SubscriptionActivity cases ===== */

            case 0: {
                ((SubscriptionActivity) host.target).standardButton.callOnClick();
                break;
            }

            case 1: {
                ((SubscriptionActivity) host.target).premiumButton.callOnClick();
                break;
            }

            case 2: {
                ((SubscriptionActivity) host.target).standardButton.callOnClick();
                break;
            }

            case 3: {
                ((SubscriptionActivity) host.target).premiumButton.callOnClick();
                break;
            }

            case 4: {
                ((SubscriptionActivity) host.target).standardButton.callOnClick();
                break;
            }

            case 5: {
                ((SubscriptionActivity) host.target).standardButton.callOnClick();
                break;
            }

            case 6: {
                ((SubscriptionActivity) host.target).premiumButton.callOnClick();
                break;
            }

            case 7: {
                ((SubscriptionActivity) host.target).standardButton.callOnClick();
                break;
            }

            case 8: {
                Toast.makeText(
                        (Context) ((SubscriptionActivity) host.target).contextRef.get(),
                        "error",
                        Toast.LENGTH_SHORT
                ).show();
                break;
            }

            default: {
                Toast.makeText(
                        (Context) ((SubscriptionActivity) host.target).contextRef.get(),
                        "error",
                        Toast.LENGTH_SHORT
                ).show();
                break;
            }
        }
    }
}
