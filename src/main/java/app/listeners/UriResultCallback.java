/*
 * Lets AttachFileActivity take a picked Uri from an activity result and handle it on the UI
 * thread, with this callback as the ChatTaskRunnable owner. A null Uri or a missing activity ends
 * the call with nothing posted.
 */
package app.listeners;

import android.net.Uri;

import store.dynamicapps.aimaven.AttachFileActivity;

/**
 * Receives a picked Uri and passes it to the UI thread; mode 0 and other modes post different
 * ChatTaskRunnable actions, 15 and 19.
 */
public final class UriResultCallback implements androidx.activity.result.ActivityResultCallback {

    public final AttachFileActivity activity;

    public final int mode;

    public UriResultCallback(AttachFileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onUriResult(Uri uri) {
        switch (this.mode) {
            case 0:
                if (uri != null) {
                    if (this.activity.activityRef != null && this.activity.activityRef.get() != null) {
                        this.activity.activityRef.get().runOnUiThread(new ChatTaskRunnable(15, this, uri));
                    }
                }

                break;
            default:
                if (uri != null) {
                    if (this.activity.activityRef != null && this.activity.activityRef.get() != null) {
                        this.activity.activityRef.get().runOnUiThread(new ChatTaskRunnable(19, this, uri));
                    }
                }
        }
    }

    /**
     * The raw Object result is cast to Uri, so the launcher this is registered with must deliver
     * Uri results; both modes just forward it.
     */
    @Override
    public final void onActivityResult(Object uri) {
        switch (this.mode) {
            case 0:
                onUriResult((Uri) uri);
                break;
            default:
                onUriResult((Uri) uri);
        }
    }
}
