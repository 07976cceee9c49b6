package app.listeners;

import store.dynamicapps.aimaven.R;

public final class VolumeIconUpdater implements Runnable {
    public final int volumeIconState;
    public final VoiceSelectionClickListener listener;

    public VolumeIconUpdater(VoiceSelectionClickListener listener, int volumeIconState) {
        this.volumeIconState = volumeIconState;
        this.listener = listener;
    }

    @Override
    public void run() {
        switch (volumeIconState) {
            case 0:
                listener.activity.speakButton.setImageResource(R.drawable.volume_up);
                break;
            case 1:
                listener.activity.speakButton.setImageResource(R.drawable.volume_up);
                break;
            default:
                listener.activity.speakButton.setImageResource(R.drawable.stop);
        }
    }
}
