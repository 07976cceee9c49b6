package app.listeners;

import android.view.View;

/**
 * A long click listener that does not consume the event.
 */
public final class NoOpLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        //No code here necessary.
        return false;
    }
}
