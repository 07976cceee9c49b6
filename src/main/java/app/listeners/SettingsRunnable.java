/*
 * Updates SettingsActivity's subscription area, or shows a short "error" toast, depending on mode,
 * with host.target cast to SettingsActivity. Modes 2 and 3 switch the label and freePlanLayout
 * between the paid and free states. Modes 0 and 1, and any other mode, show the toast. It touches
 * views, so it has to run on the main thread.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import store.dynamicapps.aimaven.SettingsActivity;

public final class SettingsRunnable implements Runnable {

    public final int mode;
    public final ResponseDispatcher host;

    public SettingsRunnable(ResponseDispatcher host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void run() {
        switch (mode) {

            case 0: {
                Toast.makeText(
                        ((SettingsActivity) host.target).activityRef.get(),
                        "error",
                        Toast.LENGTH_SHORT
                ).show();
                break;
            }

            // Mode 1 differs from mode 0 only in where the toast gets its context: the application
            // context instead of the activity held by activityRef.
            case 1: {
                Toast.makeText(
                        ((SettingsActivity) host.target).getApplicationContext(),
                        "error",
                        Toast.LENGTH_SHORT
                ).show();
                break;
            }

            case 2: {
                // Mode 2 is the paid state: the label points to purchase management and the
                // free-plan panel is hidden.
                SettingsActivity settingsActivity = (SettingsActivity) host.target;
                settingsActivity.subscriptionLabel.setText("Manage purchases");
                settingsActivity.freePlanLayout.setVisibility(View.GONE);
                break;
            }

            // Mode 3 is the reverse of mode 2, so the label and the panel's visibility always
            // change together.
            case 3: {
                SettingsActivity settingsActivity = (SettingsActivity) host.target;
                settingsActivity.subscriptionLabel.setText("Free plan");
                settingsActivity.freePlanLayout.setVisibility(View.VISIBLE);
                break;
            }

            default: {
                Toast.makeText(
                        ((SettingsActivity) host.target).activityRef.get(),
                        "error",
                        Toast.LENGTH_SHORT
                ).show();
                break;
            }
        }
    }
}
