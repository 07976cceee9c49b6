/*
 * Switches the web URL add button on AttachFileActivity between an active and an inactive look.
 * Mode 0 sets the active background drawable, makes the button clickable and sets the label color.
 * Every other value, not only 1, applies the disabled drawable, turns clicks off and sets a second
 * label color.
 */
package app.listeners;

import android.graphics.Color;

import store.dynamicapps.aimaven.AttachFileActivity;
import store.dynamicapps.aimaven.R;

public final class AttachFileButtonRunnable implements Runnable {

    public final AttachFileActivity activity;

    public final int mode;

    public AttachFileButtonRunnable(AttachFileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            case 0:
                activity.webUrlAddButton.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(),
                        R.drawable.attach_file_activity_button_layout, null));

                // Clickability changes together with the background, so the button never looks
                // enabled while ignoring taps.
                activity.webUrlAddButton.setClickable(true);

                int enabledColor = Color.parseColor("#9d9da1");
                activity.webUrlAddButtonText.setTextColor(enabledColor);
                break;
            default:
                activity.webUrlAddButton.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(),
                        R.drawable.attach_file_activity_button_disabled_layout, null));

                activity.webUrlAddButton.setClickable(false);

                int disabledColor = Color.parseColor("#454547");
                activity.webUrlAddButtonText.setTextColor(disabledColor);
        }
    }
}
