/*
 * Shows a short toast on the UI thread for ChatFragmentCallback, picking the text by kind: 0 gives
 * "Server error.", 1 and 2 give "error", and any other kind gives "User cannot be authorized.".
 */
package app.listeners;

import android.widget.Toast;

public final class ServerErrorToast implements Runnable {

    public final int kind;
    public final ChatFragmentCallback callback;

    public ServerErrorToast(ChatFragmentCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The toast context is the activity from the fragment's weak reference, read when
                // the runnable runs rather than when it was posted.
                Toast.makeText(callback.fragment.activityRef.get(), "Server error.", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(callback.fragment.activityRef.get(), "error", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(callback.fragment.activityRef.get(), "error", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(callback.fragment.activityRef.get(), "User cannot be authorized.", Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
