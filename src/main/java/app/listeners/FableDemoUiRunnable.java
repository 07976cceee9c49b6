/*
 * Meant for the UI thread, where Android view changes must happen: it swaps the icon of the fable
 * demo button, or of the previously playing button. The kind picks which one, and both buttons are
 * reached through the holder listener's activity. Each case returns, so only one icon changes per
 * run.
 */
package app.listeners;

import store.dynamicapps.aimaven.R;

public final class FableDemoUiRunnable implements Runnable {
    public final int kind;
    public final VoiceSelectionClickListener holder;

    public FableDemoUiRunnable(VoiceSelectionClickListener holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        VoiceSelectionClickListener playbackHolder = this.holder;
        switch (kind) {
            case 0:
                playbackHolder.activity.fableDemoButton.setImageResource(R.drawable.volume_up);
                return;
            case 1:
                // Another voice was playing: its button, still playingButton, goes back to play.
                playbackHolder.activity.playingButton.setImageResource(R.drawable.volume_up);
                return;
            // Any kind other than 0 and 1, such as 2, falls here and puts the stop icon on the
            // fable button.
            default:
                playbackHolder.activity.fableDemoButton.setImageResource(R.drawable.stop);
                return;
        }
    }
}
