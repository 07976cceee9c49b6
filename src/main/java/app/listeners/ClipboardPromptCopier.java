package app.listeners;

import android.app.Activity;
import android.view.View;

import java.lang.ref.Reference;

/**
 * Long-press handler on a user bubble: kind 0 copies the prompt of the image parameters held in
 * payload, kind 1 copies the text shown by the row holder held in payload.
 */
public final class ClipboardPromptCopier implements View.OnLongClickListener {
    public final int kind;
    public final ChatMessageAdapter adapter;
    public final Object payload;

    public ClipboardPromptCopier(ChatMessageAdapter adapter, Object payload, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.payload = payload;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The copy is posted to the UI thread only while the activity is still referenced;
        // otherwise the long press does nothing.
        Reference reference = this.adapter.activity.activityRef;
        switch (this.kind) {
            case 0:
                if (reference != null && reference.get() != null) {
                    ((Activity) reference.get()).runOnUiThread(new ChatTaskRunnable(24, this, this.payload));
                }
                // Returning false leaves the long press unconsumed, so the view's own long-press
                // handling still runs.
                return false;
            default:
                if (reference != null && reference.get() != null) {
                    ((Activity) reference.get()).runOnUiThread(new ChatTaskRunnable(26, this, this.payload));
                }
                return false;
        }
    }
}
