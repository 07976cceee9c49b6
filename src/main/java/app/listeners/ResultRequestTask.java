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
     * z true means audio for payload is ready and is played straight away. z false starts a fetch,
     * but only while the activity context is still held.
     */
    public final void onResult(boolean z) {
        Object obj = this.owner;
        if (z) {
            ((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).playAudio((String) this.payload, (EntityMessageViewHolder) (ItemHolder) ((RecordButtonClickListener) obj).holder);
        } else if (((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).activity.contextRef != null && ((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).activity.contextRef.get() != null) {
            ((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).isPlaying = true;
            ((Activity) ((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).activity.contextRef.get()).runOnUiThread(new HolderUiTask((ItemHolder) ((RecordButtonClickListener) obj).holder, 1));
            // chatService is created lazily and kept on the activity; currentService points at it
            // so later calls reach the same instance.
            if (((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).activity.streamClient == null) {
                ((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).activity.streamClient = new SpeechClient((Context) ((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).activity.contextRef.get());
            }
            ((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).activity.chatService = ((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).activity.streamClient;
            ((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).activity.streamClient.fetchAudio(((ChatMessageAdapter) ((RecordButtonClickListener) obj).adapter).activity.threadId, ((ChatMessage) ((RecordButtonClickListener) obj).message).assistantId, ((ChatMessage) ((RecordButtonClickListener) obj).message).model, ((ChatMessage) ((RecordButtonClickListener) obj).message).voice, ((ChatMessage) ((RecordButtonClickListener) obj).message).text, new TaggedListener(this, 26), new TaggedDispatcher(this, 28));
        }
    }
}
