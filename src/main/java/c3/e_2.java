package c3;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.socket.ErrorCallback;
import app.listeners.ChatMessageAdapter;
import app.listeners.ErrorToast;
import app.listeners.RecordButtonClickListener;
import app.listeners.ResultRequestTask;

/**
 * Failure callback of a message's audio fetch; b is the ResultRequestTask that started it. The
 * adapter leaves the playing state, and ErrorToast shows "Error" and restores the row's button.
 */
public final class e_2 implements ErrorCallback {
    public final Object b;

    public e_2(Object b) {
        this.b = b;
    }

    @Override
    public final void onError(String str) {
        RecordButtonClickListener listener = (RecordButtonClickListener) ((ResultRequestTask) b).owner;
        ChatMessageAdapter adapter = (ChatMessageAdapter) listener.adapter;
        adapter.isPlaying = false;
        if (adapter.activity.activityRef != null && adapter.activity.activityRef.get() != null) {
            ((Activity) adapter.activity.activityRef.get()).runOnUiThread(new ErrorToast(this, (RecyclerView.ViewHolder) listener.holder, 0));
        }
    }
}
