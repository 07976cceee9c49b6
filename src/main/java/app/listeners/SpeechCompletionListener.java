/*
 * Cleans up after a text-to-speech demo clip finishes playing. The clickListener is cast to the
 * VoiceSelectionClickListener that started the clip, to reach its TextToSpeechActivity. A
 * DispatchRunnable built with this listener and a kind derived from type is handed to
 * runOnUiThread of the activity in activityRef; then the activity's shared mediaPlayer is stopped,
 * released and set to null. The branches differ only in that kind. Clearing the field matters
 * because the click listener creates a new MediaPlayer when the field is null.
 */
package app.listeners;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import store.dynamicapps.aimaven.TextToSpeechActivity;

public final class SpeechCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Values 0 to 4 pick DispatchRunnable kinds 12 to 16; any other value uses 17.
     */
    public final int type;
    /**
     * Must be a VoiceSelectionClickListener; every branch casts it.
     */
    public final View.OnClickListener clickListener;

    public SpeechCompletionListener(View.OnClickListener onClickListener, int type) {
        this.type = type;
        this.clickListener = onClickListener;
    }

    public final void onCompletion(MediaPlayer mediaPlayer) {
        int type = this.type;
        View.OnClickListener onClickListener = this.clickListener;
        // Types come from VoiceSelectionClickListener: 0 onyx, 1 nova, 2 shimmer, 3 alloy, 4 echo,
        // 5 fable. For example, the alloy demo passes 3, so completion posts DispatchRunnable kind
        // 15.
        switch (type) {
            case 0: {
                VoiceSelectionClickListener voiceSelectionClickListener = (VoiceSelectionClickListener) onClickListener;
                ((Activity) voiceSelectionClickListener.activity.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 12));
                TextToSpeechActivity textToSpeechActivity = voiceSelectionClickListener.activity;
                // stop is called on the player that just completed, release frees it, and the null
                // lets the next demo tap build a new one.
                textToSpeechActivity.mediaPlayer.stop();
                textToSpeechActivity.mediaPlayer.release();
                textToSpeechActivity.mediaPlayer = null;
                return;
            }
            case 1: {
                VoiceSelectionClickListener voiceSelectionClickListener = (VoiceSelectionClickListener) onClickListener;
                ((Activity) voiceSelectionClickListener.activity.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 13));
                TextToSpeechActivity textToSpeechActivity = voiceSelectionClickListener.activity;
                textToSpeechActivity.mediaPlayer.stop();
                textToSpeechActivity.mediaPlayer.release();
                textToSpeechActivity.mediaPlayer = null;
                return;
            }
            case 2: {
                VoiceSelectionClickListener voiceSelectionClickListener = (VoiceSelectionClickListener) onClickListener;
                ((Activity) voiceSelectionClickListener.activity.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 14));
                TextToSpeechActivity textToSpeechActivity = voiceSelectionClickListener.activity;
                textToSpeechActivity.mediaPlayer.stop();
                textToSpeechActivity.mediaPlayer.release();
                textToSpeechActivity.mediaPlayer = null;
                return;
            }
            case 3: {
                VoiceSelectionClickListener voiceSelectionClickListener = (VoiceSelectionClickListener) onClickListener;
                ((Activity) voiceSelectionClickListener.activity.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 15));
                TextToSpeechActivity textToSpeechActivity = voiceSelectionClickListener.activity;
                textToSpeechActivity.mediaPlayer.stop();
                textToSpeechActivity.mediaPlayer.release();
                textToSpeechActivity.mediaPlayer = null;
                return;
            }
            case 4: {
                VoiceSelectionClickListener voiceSelectionClickListener = (VoiceSelectionClickListener) onClickListener;
                ((Activity) voiceSelectionClickListener.activity.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 16));
                TextToSpeechActivity textToSpeechActivity = voiceSelectionClickListener.activity;
                textToSpeechActivity.mediaPlayer.stop();
                textToSpeechActivity.mediaPlayer.release();
                textToSpeechActivity.mediaPlayer = null;
                return;
            }
            default: {
                VoiceSelectionClickListener voiceSelectionClickListener = (VoiceSelectionClickListener) onClickListener;
                ((Activity) voiceSelectionClickListener.activity.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 17));
                TextToSpeechActivity textToSpeechActivity = voiceSelectionClickListener.activity;
                textToSpeechActivity.mediaPlayer.stop();
                textToSpeechActivity.mediaPlayer.release();
                textToSpeechActivity.mediaPlayer = null;
                return;
            }
        }
    }
}
