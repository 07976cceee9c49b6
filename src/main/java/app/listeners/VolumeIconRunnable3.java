package app.listeners;

import store.dynamicapps.aimaven.R;

/**
 * Sets the playback icon on the UI thread: kinds 0 and 1 show the volume icon, and any other kind
 * shows the stop icon.
 */
public final class VolumeIconRunnable3 implements Runnable {
    public final int kind;
    public final PlaybackHolder holder;

    public VolumeIconRunnable3(PlaybackHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        PlaybackHolder playbackHolder = this.holder;
        switch (kind) {
            case 0:
                playbackHolder.activity.qualityLayout.setImageResource(R.drawable.volume_up);
                return;
            case 1:
                playbackHolder.activity.qualityLayout.setImageResource(R.drawable.volume_up);
                return;
            default:
                // The stop icon is the fallback, so any kind above 1 shows stop.
                playbackHolder.activity.qualityLayout.setImageResource(R.drawable.stop);
                return;
        }
    }
}
