package app.listeners;

import store.dynamicapps.aimaven.R;

/**
 * Same icon rule as OnyxDemoUiRunnable: selectors 0 and 1 show the play icon, others show stop.
 */
public final class ShimmerDemoUiRunnable implements Runnable {
    public final int selector;
    public final VoiceSelectionClickListener holder;


    /**
     * The holder's activity must still hold its buttons when run() executes; nothing here checks
     * for null.
     */
    public ShimmerDemoUiRunnable(VoiceSelectionClickListener voiceSelectionClickListener, int selector) {
        this.selector = selector;
        this.holder = voiceSelectionClickListener;

    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                this.holder.activity.shimmerDemoButton.setImageResource(R.drawable.volume_up);
                return;

            case 1:
                // Another voice was playing: its button, still playingButton, goes back to play.
                this.holder.activity.playingButton.setImageResource(R.drawable.volume_up);
                return;
            // Any selector other than 0 or 1, negative values included, shows stop.
            default:
                this.holder.activity.shimmerDemoButton.setImageResource(R.drawable.stop);
                return;

        }
    }
}
