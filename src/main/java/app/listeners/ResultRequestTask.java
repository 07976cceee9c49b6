package app.listeners;

import android.app.Activity;
import android.content.Context;

import listeners.TaggedListener;
import app.chat.socket.SpeechClient;
import app.dispatch.TaggedDispatcher;
import app.holders.ItemHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ResultCallback that plays a message's audio or fetches it first. The no-arg constructor leaves
 * owner as an ArrayList, and onResult casts owner to RecordButtonClickListener, so only the
 * two-arg form can take a result.
 */
public final class ResultRequestTask implements ResultCallback {
    public final Serializable payload;
    public final Object owner;

    public ResultRequestTask() {
        payload = new AtomicReference<>();
        owner = new ArrayList<>();
    }

    public ResultRequestTask(RecordButtonClickListener listener, String audioSource) {
        owner = listener;
        payload = audioSource;
    }

    /**
     * When audioReady, the payload's audio is played straight away; otherwise this starts a fetch,
     * but only while the activity context is still held.
     */
    public final void onResult(boolean audioReady) {
        Object listener = this.owner;
        if (audioReady) {
            ((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).playAudio((String) this.payload, (EntityMessageViewHolder) ((RecordButtonClickListener) listener).holder);
        } else if (((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).activity.activityRef != null && ((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).activity.activityRef.get() != null) {
            ((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).isPlaying = true;
            ((Activity) ((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).activity.activityRef.get()).runOnUiThread(new HolderUiTask((ItemHolder) ((RecordButtonClickListener) listener).holder, 1));
            // textToSpeechClient is created lazily and kept on the activity; activeClient points at it
            // so later calls reach the same instance.
            if (((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).activity.textToSpeechClient == null) {
                ((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).activity.textToSpeechClient = new SpeechClient((Context) ((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).activity.activityRef.get());
            }
            ((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).activity.activeClient = ((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).activity.textToSpeechClient;
            ((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).activity.textToSpeechClient.fetchAudio(((ChatMessageAdapter) ((RecordButtonClickListener) listener).adapter).activity.threadId, ((ChatMessage) ((RecordButtonClickListener) listener).message).assistantId, ((ChatMessage) ((RecordButtonClickListener) listener).message).model, ((ChatMessage) ((RecordButtonClickListener) listener).message).voice, ((ChatMessage) ((RecordButtonClickListener) listener).message).text, new TaggedListener(this, 26), new TaggedDispatcher(this, 28));
        }
    }
}
