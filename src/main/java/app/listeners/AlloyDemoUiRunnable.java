/*
 * Sets the icon of a voice demo button. Mode 0 puts the play icon (volume_up) on the Alloy demo
 * button, and mode 1 puts it on the button that was playing. Any other mode shows stop on the
 * Alloy button.
 */
package app.listeners;

import store.dynamicapps.aimaven.R;

public final class AlloyDemoUiRunnable implements Runnable {

    public final VoiceSelectionClickListener owner;

    public final int mode;
    public AlloyDemoUiRunnable(VoiceSelectionClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                owner.activity.alloyDemoButton.setImageResource(R.drawable.volume_up);
                break;
            case 1:
                // Another voice was playing: its button, still playingButton, goes back to play.
                owner.activity.playingButton.setImageResource(R.drawable.volume_up);
                break;
            // Any mode besides 0 and 1 marks Alloy as the one playing.
            default:
                owner.activity.alloyDemoButton.setImageResource(R.drawable.stop);

        }
    }
}
