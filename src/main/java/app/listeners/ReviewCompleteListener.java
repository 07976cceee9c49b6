/*
 * Starts the Play in-app review flow for ChatActivity once its ReviewInfo request completes.
 */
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

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import store.dynamicapps.aimaven.ChatActivity;

public final class ReviewCompleteListener implements OnCompleteListener {
    public final ChatActivity activity;

    public ReviewCompleteListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        ChatActivity activity = this.activity;
        // A failed request or a missing reviewManager ends without any effect; getResult is called
        // only after success because it throws on a failed Task.
        if (task.isSuccessful() && activity.reviewManager != null) {
            ReviewInfo reviewData = (ReviewInfo) task.getResult();
            Reference reference = activity.activityRef;
            Activity host;
            if (reference != null) {
                host = (Activity) reference.get();
            } else {
                host = null;
            }
            // The review flow needs a live Activity, so a cleared reference or a host that is
            // finishing or destroyed skips it.
            if (host != null && !host.isFinishing() && !host.isDestroyed()) {
                ReviewManager manager = activity.reviewManager;
                // The Task returned here is not observed, so the outcome of the review flow has no
                // effect on this listener.
                manager.launchReviewFlow(host, reviewData);
            }
        }
    }
}
