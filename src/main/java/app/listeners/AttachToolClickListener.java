/*
 * Handles taps in the attach-file type selector, and the kind given at construction fixes the
 * action. Kind 0 closes the selector. Kind 1, kind 2 and every other value start
 * AttachFileActivity through the selector's toolLauncher with a "tool" extra of 8, 9 or 11
 * respectively, and they write the same number to the selector's selectedTool first.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import store.dynamicapps.aimaven.AttachFileActivity;
import store.dynamicapps.aimaven.AttachFileTypeSelectorActivity;

public final class AttachToolClickListener implements View.OnClickListener {

    /**
     * Selects the action: 0 closes, 1 and 2 pick tools 8 and 9, and any other value picks tool 11.
     */
    public final int kind;
    public final AttachFileTypeSelectorActivity activity;

    public AttachToolClickListener(AttachFileTypeSelectorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Activity selectorActivity;
        Intent intent;

        // The three launching branches differ only in the tool number. For example, kind 2 sends
        // tool 9, and kind 7 falls to default and sends tool 11.
        switch (this.kind) {
            case 0:
                this.activity.finish();
                break;
            case 1:
                // Nothing happens when the weak activity reference is unset or cleared, or when
                // toolLauncher is null, and selectedTool then keeps its earlier value.
                if (this.activity.activityRef != null && this.activity.activityRef.get() != null) {
                    if (this.activity.toolLauncher != null) {
                        selectorActivity = (Activity) this.activity.activityRef.get();
                        intent = new Intent(selectorActivity, AttachFileActivity.class);
                        intent.putExtra("tool", 8);
                        this.activity.selectedTool = 8;
                        this.activity.toolLauncher.launch(intent);
                    }
                }
                break;
            case 2:
                if (this.activity.activityRef != null && this.activity.activityRef.get() != null) {
                    if (this.activity.toolLauncher != null) {
                        selectorActivity = (Activity) this.activity.activityRef.get();
                        intent = new Intent(selectorActivity, AttachFileActivity.class);
                        intent.putExtra("tool", 9);
                        this.activity.selectedTool = 9;
                        this.activity.toolLauncher.launch(intent);
                    }
                }
                break;
            default:
                if (this.activity.activityRef != null && this.activity.activityRef.get() != null) {
                    if (this.activity.toolLauncher != null) {
                        selectorActivity = (Activity) this.activity.activityRef.get();
                        intent = new Intent(selectorActivity, AttachFileActivity.class);
                        intent.putExtra("tool", 11);
                        this.activity.selectedTool = 11;
                        this.activity.toolLauncher.launch(intent);
                    }
                }
                break;
        }
    }

}
