package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted to update a user row on the UI thread; kind picks the change.
 */
public final class HolderUiRunnable implements Runnable {
    public final int kind;
    /**
     * Typed as a general ViewHolder, but run casts it, so only a UserMessageViewHolder may be
     * passed.
     */
    public final RecyclerView.ViewHolder holder;

    public HolderUiRunnable(RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Every kind reaches the default branch, so kind does not change the result.
        switch (this.kind) {
            // Kind 0: an image message with neither a picked file nor a web address hides the
            // image a recycled row may still show.
            default:
                ((UserMessageViewHolder) this.holder).userImage.setVisibility(View.GONE);
                return;
        }
    }
}
