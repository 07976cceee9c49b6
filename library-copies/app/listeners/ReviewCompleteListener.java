// Library code once written out inside app/listeners/ReviewCompleteListener.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// Imports that only the code below used (from app/listeners/ReviewCompleteListener.java)
import review.ReviewDataImpl;
import review.ReviewResultReceiver;

// from app/listeners/ReviewCompleteListener.java
                CacheStore cacheStore = activity.reviewManager;
                /**
                 * The cast assumes the review data is the library's own implementation; any other
                 * type throws ClassCastException here.
                 */
                ReviewDataImpl object = (ReviewDataImpl) reviewData;
                // A no-op review means there is nothing to show, so no activity is started.
                if (object.isNoOp) {
                    // This builds an already completed task and drops it, so a no-op review ends
                    // with no callback here.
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
                    // The activity is started from the host activity, so the review screen opens
                    // on top of it.
                    activity2.startActivity(intent);
                    source.getTask();
                }
