package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.lang.ref.Reference;

import cache.CacheStore;
import review.ReviewData;
import review.ReviewDataImpl;
import review.ReviewResultReceiver;
import store.dynamicapps.aimaven.ChatActivity;

/**
 * Shows the in-app review flow once the review request finishes, if the activity is still on
 * screen.
 */
public final class ReviewCompleteListener implements OnCompleteListener {
    public final ChatActivity activity;

    public ReviewCompleteListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        int n3 = ChatActivity.DEFAULT_TIMEOUT;
        ChatActivity activity = this.activity;
        // A failed request or missing reviewManager skips the review quietly.
        if (task.isSuccessful() && activity.reviewManager != null) {
            ReviewData reviewData = (ReviewData) task.getResult();
            Reference reference = activity.activityRef;
            Activity activity2;
            if (reference != null) {
                activity2 = (Activity) reference.get();
            } else {
                activity2 = null;
            }
            // Starting an activity from a finishing or destroyed host is avoided by checking both
            // states.
            if (activity2 != null && !activity2.isFinishing() && !activity2.isDestroyed()) {
                CacheStore cacheStore = activity.reviewManager;
                ReviewDataImpl object = (ReviewDataImpl) reviewData;
                // A no-op review means there is nothing to show, so no activity is started.
                if (object.isNoOp) {
                    Tasks.forResult(null);
                } else {
                    Intent intent = new Intent(activity2, PlayCoreDialogWrapperActivity.class);
                    intent.putExtra("confirmation_intent", object.pendingIntent);
                    // The wrapper gets the host's system UI flags so its window matches the host's
                    // look.
                    intent.putExtra("window_flags", activity2.getWindow().getDecorView().getWindowSystemUiVisibility());
                    TaskCompletionSource source = new TaskCompletionSource<>();
                    // The receiver completes source when the review flow returns; its task is
                    // obtained but not awaited here.
                    intent.putExtra("result_receiver", new ReviewResultReceiver((Handler) cacheStore.handler, source));
                    activity2.startActivity(intent);
                    source.getTask();
                }
            }
        }
    }
}
