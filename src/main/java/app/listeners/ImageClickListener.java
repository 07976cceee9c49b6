/*
 * Opens the full-size image viewer when a chat image is tapped, passing the message's image URL
 * and id to ImageViewActivity. Both mode values behave the same. The adapter's activity supplies
 * the intent's context through its weak reference and also makes the startActivity call.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.ImageViewActivity;

public final class ImageClickListener implements View.OnClickListener {

    public final int mode;
    public final ChatMessage msg;
    public final ChatMessageAdapter adapter;

    public ImageClickListener(final ChatMessageAdapter adapter, final ChatMessage msg, final int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.msg = msg;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.mode) {
            case 0:
                // Taps made after the activity reference is null or cleared do nothing, so no
                // intent is built without a live context.
                if (this.adapter.activity.activityRef != null && this.adapter.activity.activityRef.get() != null) {
                    final ChatActivity activity = this.adapter.activity;
                    final Intent viewerIntent = new Intent(this.adapter.activity.activityRef.get(), ImageViewActivity.class);
                    // These two extras are the only data the viewer receives from this tap, under
                    // the keys imageUrl and imageId.
                    viewerIntent.putExtra("imageUrl", this.msg.imageUrl);
                    viewerIntent.putExtra("imageId", this.msg.imageId);
                    activity.startActivity(viewerIntent);
                }
                return;
            default:
                if (this.adapter.activity.activityRef != null && this.adapter.activity.activityRef.get() != null) {
                    final ChatActivity activity = this.adapter.activity;
                    final Intent viewerIntent = new Intent(this.adapter.activity.activityRef.get(), ImageViewActivity.class);
                    viewerIntent.putExtra("imageUrl", this.msg.imageUrl);
                    viewerIntent.putExtra("imageId", this.msg.imageId);
                    activity.startActivity(viewerIntent);
                }
                return;
        }
    }
}
