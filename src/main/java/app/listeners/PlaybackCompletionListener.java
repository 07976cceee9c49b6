/*
 * Releases ChatActivity's shared MediaPlayer when playback ends and posts UiStateUpdater variant 3
 * for the finished message's view holder to the UI thread.
 */
package app.listeners;

import android.media.MediaPlayer;

import java.lang.ref.Reference;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ChatMessageAdapter owner;
    public final EntityMessageViewHolder item;

    public PlaybackCompletionListener(ChatMessageAdapter owner, EntityMessageViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        ChatMessageAdapter owner = this.owner;
        Reference reference = owner.activity.activityRef;
        // If the activity is gone, the player is neither stopped nor released here.
        if (reference != null && reference.get() != null) {
            owner.activity.activityRef.get().runOnUiThread(new UiStateUpdater(this.item, 3));
            owner.activity.mediaPlayer.stop();
            owner.activity.mediaPlayer.release();
            // A released player cannot be reused, so the field is nulled and the adapter's
            // isPlaying flag is cleared as well.
            owner.activity.mediaPlayer = null;
            owner.isPlaying = false;
        }
    }
}
