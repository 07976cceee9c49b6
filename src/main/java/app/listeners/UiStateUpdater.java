/*
 * Updates the play button and loading indicator of one message row, with kind choosing the state.
 * Kind 0 shows the button once loading ends, 1 resets to the idle volume icon and hides the
 * indicator, 2 shows the stop icon, and any other value shows the volume icon.
 */
package app.listeners;

import android.view.View;

import store.dynamicapps.aimaven.R;

public final class UiStateUpdater implements Runnable {
    public final int kind;
    public final EntityMessageViewHolder holder;

    public UiStateUpdater(EntityMessageViewHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        EntityMessageViewHolder holder = this.holder;

        switch(kind)
        {
            // Kind 0 is the only branch with no null check, so it needs a non-null holder.
            case 0:
                holder.loadingIndicator.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (holder != null) {
                    holder.playButton.setImageResource(R.drawable.volume_up);
                    holder.loadingIndicator.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (holder != null) holder.playButton.setImageResource(R.drawable.stop);
                break;
            default:
                if (holder != null) holder.playButton.setImageResource(R.drawable.volume_up);
                break;
        }
    }
}
