package app.listeners;

import store.dynamicapps.aimaven.R;

/**
 * Same icon rule as VolumeIconRunnable: selectors 0 and 1 show the play icon, others show stop.
 */
public final class VolumeStateRunnable implements Runnable {
    public final int selector;
    public final VoiceSelectionClickListener holder;


    public VolumeStateRunnable(VoiceSelectionClickListener voiceSelectionClickListener, int selector) {
        this.selector = selector;
        this.holder = voiceSelectionClickListener;

    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                this.holder.activity.speakButton.setImageResource(R.drawable.volume_up);
                return;

            case 1:
                this.holder.activity.speakButton.setImageResource(R.drawable.volume_up);
                return;
            default:
                this.holder.activity.speakButton.setImageResource(R.drawable.stop);
                return;

        }
    }
}
