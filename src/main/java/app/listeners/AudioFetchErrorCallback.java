package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.socket.ErrorCallback;

/**
 * Failure callback of a message's audio fetch; task is the ResultRequestTask that started it. The
 * adapter leaves the playing state, and ErrorToast shows "Error" and restores the row's button.
 */
public final class AudioFetchErrorCallback implements ErrorCallback {
    public final Object task;

    public AudioFetchErrorCallback(Object task) {
        this.task = task;
    }

    @Override
    public final void onError(String error) {
        // task must be a ResultRequestTask whose owner is a RecordButtonClickListener. Any other
        // type throws ClassCastException.
        RecordButtonClickListener listener = (RecordButtonClickListener) ((ResultRequestTask) task).owner;
        ChatMessageAdapter adapter = (ChatMessageAdapter) listener.adapter;
        // This is reset before the activity check, so the adapter leaves the playing state even
        // when no toast can be shown.
        adapter.isPlaying = false;
        if (adapter.activity.activityRef != null && adapter.activity.activityRef.get() != null) {
            adapter.activity.activityRef.get().runOnUiThread(new ErrorToast(this, (RecyclerView.ViewHolder) listener.holder, 0));
        }
    }
}
