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

            case 1: {
                Toast.makeText(
                        ((SettingsActivity) host.target).getApplicationContext(),
                        "error",
                        Toast.LENGTH_SHORT
                ).show();
                break;
            }

            case 2: {
                SettingsActivity activity = (SettingsActivity) host.target;
                activity.subscriptionLabel.setText("Manage purchases");
                activity.freePlanLayout.setVisibility(View.GONE);
                break;
            }

            case 3: {
                SettingsActivity activity2 = (SettingsActivity) host.target;
                activity2.subscriptionLabel.setText("Free plan");
                activity2.freePlanLayout.setVisibility(View.VISIBLE);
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
