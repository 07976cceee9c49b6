/*
 * Runs a status reaction chosen by mode, for one of two screens. Mode -1 comes from the second
 * constructor and is the Chat tab's notice about a plan that is about to end or change. It uses
 * only the fields set there. Modes 0 to 8 act on SubscriptionActivity through host.target. Most of
 * them select a plan button, and the rest show an error toast.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

import store.dynamicapps.aimaven.SubscriptionActivity;

public final class SubscriptionStatusRunnable implements Runnable {

    public final int mode;
    public final ResponseDispatcher host;
    /**
     * These fields are set only by the second constructor and read only by mode -1. For every
     * other mode they keep their defaults.
     */
    public ChatFragmentCallback chatCallback;
    public boolean autoRenew, downgrade, active;
    public String endDate;

    public SubscriptionStatusRunnable(ResponseDispatcher host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    /** The Chat tab's status notice after its subscription check (mode -1). */
    public SubscriptionStatusRunnable(ChatFragmentCallback chatCallback, boolean autoRenew, boolean downgrade,
                                      String endDate, boolean active) {
        // Mode -1 never reads host, so passing null here is harmless.
        this(null, -1);
        this.chatCallback = chatCallback;
        this.autoRenew = autoRenew;
        this.downgrade = downgrade;
        this.endDate = endDate;
        this.active = active;
    }

    @Override
    public void run() {
        switch (mode) {

            /* ===== Chat tab: a paid plan that ends or drops to Standard says so, with its date ===== */

            case -1: {
                Context context = chatCallback.fragment.activityRef.get();
                // Example: an active plan with autoRenew true and downgrade false shows nothing.
                // With autoRenew false it shows "Your plan ends on " plus endDate. With downgrade
                // true it shows the Standard text whatever autoRenew is. An inactive plan, or a
                // context that is already gone, shows nothing.
                if (context != null && active && (downgrade || !autoRenew)) {
                    Toast.makeText(context, (downgrade ? "Your plan changes to Standard on " : "Your plan ends on ") + endDate,
                            Toast.LENGTH_LONG).show();
                }
                break;
            }

            /* ===== SubscriptionActivity cases ===== */

            case 0: {
                ((SubscriptionActivity) host.target).standardButton.callOnClick();
                break;
            }

            // Modes 0, 2, 4, 5 and 7 select the Standard button, and modes 1, 3 and 6 the Premium
            // one. Each goes through callOnClick(), so the button's own listener redraws the
            // screen as if the user had tapped it.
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

            // Mode 8 and any unlisted mode show the same short "error" toast, with the activity
            // held by activityRef as context.
            case 8: {
                Toast.makeText(
                        ((SubscriptionActivity) host.target).activityRef.get(),
                        "error",
                        Toast.LENGTH_SHORT
                ).show();
                break;
            }

            default: {
                Toast.makeText(
                        ((SubscriptionActivity) host.target).activityRef.get(),
                        "error",
                        Toast.LENGTH_SHORT
                ).show();
                break;
            }
        }
    }
}
