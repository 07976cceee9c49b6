/*
 * Shows a short "Error" toast, taking its context from activityRef.get() on the activity reached
 * through the given ImageViewClickListener. Both selector paths do the same thing. Because it
 * creates a Toast, run belongs on the UI thread while that activity is still reachable.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

public final class ImageDownloadErrorToast implements Runnable {
    public final int selector;
    public final ImageViewClickListener holder;

    public ImageDownloadErrorToast(ImageViewClickListener imageViewClickListener, int selector) {
        this.selector = selector;
        this.holder = imageViewClickListener;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                Toast.makeText((Context) this.holder.activity.activityRef.get(), "Error", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText((Context) this.holder.activity.activityRef.get(), "Error", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
