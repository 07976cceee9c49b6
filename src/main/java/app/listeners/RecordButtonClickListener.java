/*
 * Handles chat button taps by kind, casting its three Object fields to different types for each
 * kind. Kinds 0 and 1 show or hide a status text view and an input field. Every other kind toggles
 * speech playback of a chat message through a ChatMessageAdapter, which is allowed only on paid
 * plans.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import store.dynamicapps.aimaven.R;

public final class RecordButtonClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * The meaning of adapter, holder and message depends on kind. For kinds 0 and 1, holder is a
     * TextView and message a TextInputEditText; otherwise they are an adapter, an
     * EntityMessageViewHolder and a ChatMessage.
     */
    public final Object adapter;
    public final Object holder;
    public final Object message;

    public RecordButtonClickListener(Object adapter, Object holder, Object message, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                TextView recordingStatusTextView = (TextView) this.holder;
                recordingStatusTextView.setVisibility(View.VISIBLE);
                TextInputEditText messageEditText = (TextInputEditText) this.message;
                messageEditText.setVisibility(View.VISIBLE);
                break;
            case 1:
                recordingStatusTextView = (TextView) this.holder;
                recordingStatusTextView.setVisibility(View.GONE);
                messageEditText = (TextInputEditText) this.message;
                messageEditText.setVisibility(View.GONE);
                break;
            default:
                ChatMessageAdapter adapter = (ChatMessageAdapter) this.adapter;

                // Audio playback is only available on paid plans
                if (adapter.activity.userPlan != null && !adapter.activity.userPlan.equalsIgnoreCase("free")) {
                    try {
                        // The adapter has one shared isPlaying flag, so a tap while anything plays
                        // calls stopAudio with this holder.
                        if (adapter.isPlaying) {
                            adapter.stopAudio((EntityMessageViewHolder) this.holder);
                        } else {
                            ((EntityMessageViewHolder) this.holder).playButton.setImageResource(R.drawable.stop);
                            adapter.currentHolder = (EntityMessageViewHolder) this.holder;
                            adapter.isPlaying = true;
                            String message = ((ChatMessage) this.message).url;
                            ApiClient.requestSpeech(message, new ResultRequestTask(this, message));
                        }
                    } catch (Exception e) {
                        if (adapter.activity.activityRef != null && adapter.activity.activityRef.get() != null) {
                            Activity activity = adapter.activity.activityRef.get();
                            activity.runOnUiThread(new ChatTaskRunnable(27, this, (androidx.recyclerview.widget.RecyclerView.ViewHolder) this.holder));
                        }
                    }
                } else {
                    if (adapter.activity.activityRef != null && adapter.activity.activityRef.get() != null) {
                        Activity activity = adapter.activity.activityRef.get();
                        activity.runOnUiThread(new ChatUiRunnable(adapter.activity, 3));
                    }
                }

                break;
        }
    }

}
