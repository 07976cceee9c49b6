/*
 * Meant for the UI thread, where Android view changes must happen: it swaps the icon of the nova
 * demo button, or of the previously playing button. volumeIconState picks which one, and the
 * listener's activity owns both buttons.
 */
package app.listeners;

import store.dynamicapps.aimaven.R;

public final class NovaDemoUiRunnable implements Runnable {
    public final int volumeIconState;
    public final VoiceSelectionClickListener listener;

    public NovaDemoUiRunnable(VoiceSelectionClickListener listener, int volumeIconState) {
        this.volumeIconState = volumeIconState;
        this.listener = listener;
    }

    @Override
    public void run() {
        switch (volumeIconState) {
            case 0:
                listener.activity.novaDemoButton.setImageResource(R.drawable.volume_up);
                break;
            case 1:
                // Another voice was playing: its button, still playingButton, goes back to play.
                listener.activity.playingButton.setImageResource(R.drawable.volume_up);
                break;
            // Every state besides 0 and 1, for example 2, lands here and shows the stop icon on
            // the nova button.
            default:
                listener.activity.novaDemoButton.setImageResource(R.drawable.stop);
        }
    }
}
