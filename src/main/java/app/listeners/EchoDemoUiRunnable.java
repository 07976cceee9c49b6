/*
 * Meant for the UI thread, where Android view changes must happen: it swaps the icon of the echo
 * demo button, or of the previously playing button. The mode picks which one, and both buttons are
 * reached through the owner listener's activity.
 */
package app.listeners;

import store.dynamicapps.aimaven.R;

public final class EchoDemoUiRunnable implements Runnable {

    public final VoiceSelectionClickListener owner;

    public final int mode;
    public EchoDemoUiRunnable(VoiceSelectionClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            case 0:
                owner.activity.echoDemoButton.setImageResource(R.drawable.volume_up);
                break;
            case 1:
                // Another voice was playing: its button, still playingButton, goes back to play.
                owner.activity.playingButton.setImageResource(R.drawable.volume_up);
                break;
            // Every mode other than 0 and 1, for example 2, lands here and shows the stop icon on
            // the echo button.
            default:
                owner.activity.echoDemoButton.setImageResource(R.drawable.stop);
        }
    }
}
