/*
 * Hides the chat options layout of ChatFragment and then clicks its clear button in code, reaching
 * the fragment through the screen of a MultiActionClickListener. Modes 0 to 4 and the default all
 * run these same steps, so the stored mode does not change the result. The activityRef check skips
 * both steps once the fragment no longer holds an activity. performClick calls the clear button's
 * listener directly on the calling thread, so this runnable must run on the UI thread like any
 * view change.
 */
package app.listeners;

import android.view.View;

import store.dynamicapps.aimaven.ChatFragment;

public final class ChatFragmentHideRunnable implements Runnable {

    public final MultiActionClickListener owner;

    public final int mode;
    public ChatFragmentHideRunnable(MultiActionClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            // Hiding comes first, so the clear button's listener runs with the options layout
            // already gone.
            case 0:
                // owner.screen must hold a ChatFragment, or the cast throws; the context check skips
                // the work after the fragment has lost its context.
                if (((ChatFragment)owner.screen).activityRef != null && ((ChatFragment)owner.screen).activityRef.get() != null) {
                    ((ChatFragment)owner.screen).chatOptionsLayout.setVisibility(View.GONE);
                    ((ChatFragment)owner.screen).clearButton.performClick();
                }

                break;
            case 1:
                if (((ChatFragment)owner.screen).activityRef != null && ((ChatFragment)owner.screen).activityRef.get() != null) {
                    ((ChatFragment)owner.screen).chatOptionsLayout.setVisibility(View.GONE);
                    ((ChatFragment)owner.screen).clearButton.performClick();
                }

                break;
            case 2:
                if (((ChatFragment)owner.screen).activityRef != null && ((ChatFragment)owner.screen).activityRef.get() != null) {
                    ((ChatFragment)owner.screen).chatOptionsLayout.setVisibility(View.GONE);
                    ((ChatFragment)owner.screen).clearButton.performClick();
                }

                break;
            case 3:
                if (((ChatFragment)owner.screen).activityRef != null && ((ChatFragment)owner.screen).activityRef.get() != null) {
                    ((ChatFragment)owner.screen).chatOptionsLayout.setVisibility(View.GONE);
                    ((ChatFragment)owner.screen).clearButton.performClick();
                }

                break;
            case 4:
                if (((ChatFragment)owner.screen).activityRef != null && ((ChatFragment)owner.screen).activityRef.get() != null) {
                    ((ChatFragment)owner.screen).chatOptionsLayout.setVisibility(View.GONE);
                    ((ChatFragment)owner.screen).clearButton.performClick();
                }

                break;
            default:
                // Values outside 0 to 4 reach this branch and get the same hide and clear.
                if (((ChatFragment)owner.screen).activityRef != null && ((ChatFragment)owner.screen).activityRef.get() != null) {
                    ((ChatFragment)owner.screen).chatOptionsLayout.setVisibility(View.GONE);
                    ((ChatFragment)owner.screen).clearButton.performClick();
                }

                break;
        }
    }
}
