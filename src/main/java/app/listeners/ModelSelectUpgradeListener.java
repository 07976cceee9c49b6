package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import store.dynamicapps.aimaven.ModelSelectActivity;
import store.dynamicapps.aimaven.SettingsActivity;

/**
 * Handles the move to the Settings screen from a {@link android.app.Dialog}.
 */
public final class ModelSelectUpgradeListener implements DialogInterface.OnClickListener {
    public final ModelSelectActivity activity;
    public final int mode;

    /**
     * The parameterized constructor used to initialize the listener.
     * @param activity The instance of the parent activity passed in.
     * @param mode A value that detects the calling scenario.
     */
    public ModelSelectUpgradeListener(ModelSelectActivity activity, final int mode) {
        // Both fields are final, so the mode picked at construction fixes the click behavior for
        // the life of the listener.
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * The code that will launch the intent upon pressing the positive option a {@link android.app.Dialog}.
     * @param dialog The calling dialog implemented form its interface.
     * @param which  The integer value of the element location propagated from the interface.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only mode 0 opens Settings; any other mode makes the click a no-op, and the button index
        // in which is never read.
        switch (mode) {
            case 0 -> {
                Intent intent = new Intent(activity.getApplicationContext(), SettingsActivity.class);

                // The upgradeNow extra is set to true so the Settings screen can tell it was
                // opened from this upgrade prompt.
                intent.putExtra("upgradeNow",true);
                activity.startActivity(intent);
            }
        }
    }
}
