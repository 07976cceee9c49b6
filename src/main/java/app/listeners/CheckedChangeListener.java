/*
 * Responds to switch toggles for two screens, with mode choosing both the screen and the
 * behaviour. Mode 0 switches the attach screen between typing a web URL and picking a local file.
 * Any other mode turns chat web search on or off, depending on the user's plan. owner is cast to
 * the class that matches the mode, so pairing a mode with the wrong activity throws
 * ClassCastException.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import store.dynamicapps.aimaven.AttachFileActivity;
import store.dynamicapps.aimaven.ChatActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final AppCompatActivity owner;

    public CheckedChangeListener(AppCompatActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        
        switch (mode) {
            case 0:
                AttachFileActivity fileActivity;
                if (isChecked) {
                    // Checked means URL entry: the URL field is shown, and the attach button, the
                    // picker and the file area are turned off.
                    fileActivity = (AttachFileActivity) owner;
                    fileActivity.webUrlLayout.setVisibility(View.VISIBLE);
                    fileActivity.attachButton.setEnabled(false);
                    AttachFileActivity.notifyPickerState(fileActivity, false);
                    fileActivity.fileAttachLayout.setVisibility(View.GONE);
                } else {
                    fileActivity = (AttachFileActivity) owner;
                    fileActivity.webUrlLayout.setVisibility(View.GONE);
                    fileActivity.attachButton.setEnabled(true);
                    AttachFileActivity.notifyPickerState(fileActivity, true);
                    fileActivity.fileAttachLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                ChatActivity activity = (ChatActivity) owner;
                // Trace: plan "free" and checked gives false, so the search stays off; plan "free"
                // and unchecked gives true, so searchEnabled becomes false; any other plan follows
                // the switch; a null plan always gives false.
                boolean isNotFreeOrDataLimited = activity.userPlan != null && (!activity.userPlan.equals("free") || !isChecked);
                if (isNotFreeOrDataLimited) {
                    activity.searchEnabled = isChecked;
                } else if (activity.activityRef != null && activity.activityRef.get() != null) {
                    ((Activity) activity.activityRef.get()).runOnUiThread(new ChatUiRunnable(activity, 3));
                    // Unchecking calls this listener again with isChecked false, which for a
                    // non-null plan stores searchEnabled as false.
                    compoundButton.setChecked(false);
                } else { 
                    compoundButton.setChecked(false);
                }
        }
    }
}
