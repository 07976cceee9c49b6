package app.listeners;

import android.view.View;

import app.holders.ItemHolder;

/**
 * Posted to change the read-aloud controls of an assistant row; kind picks the change.
 */
public final class HolderUiTask implements Runnable {
    public final int kind;
    /**
     * Must be an EntityMessageViewHolder; the cast in run throws ClassCastException otherwise.
     */
    public final ItemHolder holder;

    public HolderUiTask(ItemHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Any kind runs this branch, so kind does not change the result.
        switch (this.kind) {
            // Kind 1: while the speech is fetched, the spinner takes the place of the button.
            default:
                EntityMessageViewHolder entityHolder = (EntityMessageViewHolder) this.holder;
                entityHolder.playButton.setVisibility(View.GONE);
                entityHolder.loadingIndicator.setVisibility(View.VISIBLE);
                return;
        }
    }
}
