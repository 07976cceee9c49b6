package app.listeners;

import android.view.View;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.ImageModelSettingsActivity;
import store.dynamicapps.aimaven.ModelSelectActivity;

/**
 * The toolbar navigation (back arrow) listener of several screens. Every kind closes its screen.
 */
public final class BackArrowClickListener implements View.OnClickListener {
    /**
     * kind selects the type target is cast to. It must match the screen, or the click throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public BackArrowClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 4:
                // ChatActivity: the back arrow leaves the chat at once; only the system back
                // button asks for a second press.
                ((ChatActivity) this.target).finish();
                return;
            case 5:
                // ImageModelSettingsActivity: closing without Generate returns no result.
                ((ImageModelSettingsActivity) this.target).finish();
                return;
            // Every kind other than 4 and 5 is treated as ModelSelectActivity.
            default:
                // Kind 6, ModelSelectActivity: closing without a choice returns no result.
                ((ModelSelectActivity) this.target).finish();
                return;
        }
    }
}
