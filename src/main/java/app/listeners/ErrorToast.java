/*
 * Reports a failed audio fetch on a chat message row: it shows an "Error" toast and swaps the
 * row's loading indicator back to the play button. Both mode values do the same work. The context
 * comes from a chain of casts from the callback's task up to the adapter's activity. So the task
 * must be a ResultRequestTask whose owner is a RecordButtonClickListener over a
 * ChatMessageAdapter, and the holder must be an EntityMessageViewHolder, or a ClassCastException
 * is thrown.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public final class ErrorToast implements Runnable {

    public final AudioFetchErrorCallback callback;
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder holder;
    public final int mode;

    public ErrorToast(final AudioFetchErrorCallback callback, final androidx.recyclerview.widget.RecyclerView.ViewHolder holder, final int kind) {
        this.mode = kind;
        this.callback = callback;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Toast.makeText((Context) ((ChatMessageAdapter) ((RecordButtonClickListener) ((ResultRequestTask) this.callback.task).owner).adapter).activity.activityRef.get(), "Error", Toast.LENGTH_SHORT).show();
                final EntityMessageViewHolder entityHolder = (EntityMessageViewHolder) this.holder;
                // Hiding the indicator and showing the play button returns the row to its idle
                // look, so playback can be started again.
                entityHolder.loadingIndicator.setVisibility(View.GONE);
                entityHolder.playButton.setVisibility(View.VISIBLE);
                return;
            default:
                Toast.makeText((Context) ((ChatMessageAdapter) ((RecordButtonClickListener) ((ResultRequestTask) this.callback.task).owner).adapter).activity.activityRef.get(), "Error", Toast.LENGTH_SHORT).show();
                final EntityMessageViewHolder entityHolder2 = (EntityMessageViewHolder) this.holder;
                entityHolder2.loadingIndicator.setVisibility(View.GONE);
                entityHolder2.playButton.setVisibility(View.VISIBLE);
                return;
        }
    }
}
