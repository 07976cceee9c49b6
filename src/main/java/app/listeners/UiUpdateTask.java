/*
 * Runnable that updates a fragment reached through listener.threadListener.adapter.fragment, with
 * type choosing the action. Type 0 shows the progress bar. Type 1 shows a "Deleted" toast and
 * calls fetchChats. Type 2 shows a "Delete failed" toast. Any other type hides the progress bar.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

public final class UiUpdateTask implements Runnable {
    public final int type;

    public final ThreadDeleteClickListener listener;

    public UiUpdateTask(ThreadDeleteClickListener threadDeleteClickListener, int type) {
        this.type = type;
        this.listener = threadDeleteClickListener;
    }

    @Override
    public final void run() {
        int type = this.type;
        ThreadDeleteClickListener threadDeleteClickListener = this.listener;
        switch (type) {
            case 0:
                threadDeleteClickListener.threadListener.adapter.fragment.progressBar.setVisibility(View.VISIBLE);
                return;
            case 1:
                // activityRef.get() is not checked here; a cleared reference passes null to
                // Toast.makeText.
                Toast.makeText(threadDeleteClickListener.threadListener.adapter.fragment.activityRef.get(), "Deleted", Toast.LENGTH_SHORT).show();
                threadDeleteClickListener.threadListener.adapter.fragment.fetchChats();
                return;
            case 2:
                Toast.makeText(threadDeleteClickListener.threadListener.adapter.fragment.activityRef.get(), "Delete failed", Toast.LENGTH_SHORT).show();
                return;
            // The default branch is the only one that hides the progress bar. Types 1 and 2 leave
            // it as it is.
            default:
                threadDeleteClickListener.threadListener.adapter.fragment.progressBar.setVisibility(View.GONE);
                return;
        }
    }
}
