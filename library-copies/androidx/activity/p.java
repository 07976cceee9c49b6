// Library code once written out inside app/listeners/ChatTaskRunnable.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// Imports that only the code below used (from app/listeners/ChatTaskRunnable.java)
import ui.SerialTaskWrapper;
import components.ProviderSetHolder;
import components.SingleProviderHolder;
import inject.ProviderResult;
import inject.ProviderResultSink;
import concurrent.PriorityRunnable;
import concurrent.TaskResultSource;
import checks.Checks;
import startup.DelayedInstallRunnable;
import startup.MainHandlerProvider;
import futures.TaskCompletionSink;
import sender.ForcedSendTask;
import events.EventPriority;
import transport.TransportEvent;
import transport.TransportImpl;
import transport.TransportRuntime;

// from app/listeners/ChatTaskRunnable.java
import strictmode.FragmentStrictModeViolation;
import strictmode.StrictModePenalty;
import strictmode.StrictModePolicies;


// from app/listeners/ChatTaskRunnable.java
import text.FontRequestCallback;


// from app/listeners/ChatTaskRunnable.java
import android.app.job.JobParameters;
import android.app.job.JobService;

// from app/listeners/ChatTaskRunnable.java
import android.database.SQLException;
import android.graphics.Typeface;

// from app/listeners/ChatTaskRunnable.java
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

// from app/listeners/ChatTaskRunnable.java
import androidx.fragment.app.q1_2;
import androidx.fragment.app.s1_2;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

// from app/listeners/ChatTaskRunnable.java
import java.util.Random;
import java.util.Set;

// from app/listeners/ChatTaskRunnable.java
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

// from app/listeners/ChatTaskRunnable.java
            case 0:
                {
                    // Kind 0 takes b as the owner and c as the dispatcher and checks both by
                    // parameter name. It then builds an h_2 from the two and passes it to
                    // owner.a.a.
                    q_2 owner = (q_2) b;
                    e0_2 dispatcher = (e0_2) c;
                    Checks.checkParameter(owner, "this$0");
                    Checks.checkParameter(dispatcher, "$dispatcher");
                    int priority = q_2.B;
                    h_2 callback = new h_2(owner, dispatcher);
                    owner.a.a(callback);
                    return;
                }
            case 1:
                {
                    // Kind 1 runs the task and calls finishTask in a finally block. finishTask
                    // therefore runs even when the task throws, and the exception still propagates
                    // to the caller.
                    SerialTaskWrapper wrapper = (SerialTaskWrapper) b;
                    Runnable task = (Runnable) c;
                    wrapper.getClass();
                    try {
                        task.run();
                    } finally {
                        wrapper.finishTask();
                    }
                    return;
                }
            /**
             * Kind 2 passes the Typeface in c straight to the callback in b, with no check.
             */
            case 2:
                ((FontRequestCallback) b).onTypefaceRetrieved((Typeface) c);
                return;
            case 3:
                {
                    s1_2 handler = (androidx.fragment.app.p) b;
                    q1_2 operation = (q1_2) c;
                    // Both the handler and the operation are checked by parameter name before the
                    // operation is handed to the handler.
                    Checks.checkParameter(handler, "this$0");
                    Checks.checkParameter(operation, "$operation");
                    handler.a(operation);
                    return;
                }
            case 6:
                {
                    // Kind 6 always ends by throwing. The violation is logged under the
                    // FragmentStrictMode tag with the message from b, then thrown on this thread,
                    // so the code that ran this runnable does not continue normally.
                    String message = (String) b;
                    FragmentStrictModeViolation violation = (FragmentStrictModeViolation) c;
                    StrictModePenalty penalty = StrictModePolicies.defaultPenalty;
                    Checks.checkParameter(violation, "$violation");
                    Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + message, violation);
                    throw violation;
                }
            case 7:
                {
                    ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) b;
                    Context context = (Context) c;
                    initializer.getClass();
                    Handler handler = MainHandlerProvider.create(Looper.getMainLooper());
                    // nextInt(Math.max(1000, 1)) is nextInt(1000), which gives 0 to 999. The post
                    // delay therefore falls between 5000 and 5999 ms; for example, a draw of 250
                    // posts the DelayedInstallRunnable to the main looper after 5250 ms.
                    int nextInt = new Random().nextInt(Math.max(1000, 1));
                    handler.postDelayed(new DelayedInstallRunnable(context, 0), nextInt + 5000);
                    return;
                }
            case 8:
                {
                    JobService service = (JobInfoSchedulerService) b;
                    JobParameters params = (JobParameters) c;
                    int flags = JobInfoSchedulerService.a;
                    // Passing false as the reschedule flag reports the job as done, so the
                    // scheduler is not asked to run these parameters again.
                    service.jobFinished(params, false);
                    return;
                }
            case 9:
                {
                    SingleProviderHolder holder = (SingleProviderHolder) b;
                    ProviderResult result = (ProviderResult) c;
                    // The value can be provided only once. The UNSET check is made before the
                    // lock; inside the lock the pending sink is taken and cleared and the value is
                    // stored, so a later call finds the value set and throws.
                    if (holder.value != SingleProviderHolder.UNSET) {
                        throw new IllegalStateException("provide() can be called only once.");
                    }
                    ProviderResultSink sink;
                    synchronized (holder) {
                        sink = holder.sink;
                        holder.sink = null;
                        holder.value = result;
                    }
                    // The sink is notified outside the synchronized block, after the holder
                    // already holds the value.
                    sink.accept(result);
                    return;
                }
            case 10:
                {
                    ProviderSetHolder holder = (ProviderSetHolder) b;
                    ProviderResult result = (ProviderResult) c;
                    Object value = result;
                    // Under the holder's lock: while resolvedSet is null, the unresolved
                    // ProviderResult itself goes into defaultSet. Once resolvedSet exists, the
                    // result is resolved with get() and the value is added instead.
                    synchronized (holder) {
                        Set set;
                        if (holder.resolvedSet == null) {
                            set = holder.defaultSet;
                        } else {
                            set = holder.resolvedSet;
                            value = result.get();
                        }
                        set.add(value);
                    }
                    return;
                }
            case 12:
                {
                    PriorityRunnable priorityRunnable = (PriorityRunnable) b;
                    Runnable task = (Runnable) c;
                    // The thread priority, and the StrictMode thread policy when one is given, are
                    // set before the task runs and are not restored afterwards. Both stay on this
                    // thread for any later work it runs.
                    android.os.Process.setThreadPriority(priorityRunnable.priority);
                    StrictMode.ThreadPolicy policy = priorityRunnable.policy;
                    if (policy != null) {
                        StrictMode.setThreadPolicy(policy);
                    }
                    task.run();
                    return;
                }
            case 13:
                {
                    Callable callable = (Callable) b;
                    TaggedDispatcher dispatcher = (TaggedDispatcher) c;
                    try {
                        // The callable runs on the calling thread. The TaskResultSource held as
                        // the dispatcher's target is completed with the returned value, or with
                        // the exception when any Exception is thrown.
                        Object result = callable.call();
                        TaskCompletionSink sink = (TaskResultSource) dispatcher.target;
                        int flags = TaskResultSource.defaultFlags;
                        sink.setResult(result);
                    } catch (Exception ex) {
                        TaskCompletionSink sink = (TaskResultSource) dispatcher.target;
                        int flags = TaskResultSource.defaultFlags;
                        sink.setException(ex);
                    }
                    return;
                }
            case 14:
                {
                    ForcedSendTask task = (ForcedSendTask) b;
                    CountDownLatch latch = (CountDownLatch) c;
                    task.getClass();
                    try {
                        TransportImpl transport = task.transport;
                        EventPriority priority = EventPriority.HIGHEST;
                        // A TransportImpl gets a HIGHEST-priority event, which is passed to the
                        // runtime scheduler together with 1. Any other transport only logs a
                        // warning, and only when the tag is loggable at level 5.
                        if (transport instanceof TransportImpl) {
                            TransportEvent event = transport.eventFactory.createEvent(priority);
                            TransportRuntime.getInstance().scheduler.schedule(event, 1);
                        } else {
                            String tag = com.bumptech.glide.d_2.F("ForcedSender");
                            if (Log.isLoggable(tag, 5)) {
                                Log.w(tag, String.format("Expected instance of `TransportImpl`, got `%s`.", transport));
                            }
                        }
                    } catch (SQLException ex) {}
                    // The latch is counted down after the try, so a caught SQLException still
                    // releases a thread waiting on it.
                    latch.countDown();
                    return;
                }

// from app/listeners/ChatTaskRunnable.java
                    DialogAlertParams params = (DialogAlertParams) builder.params;
                    /**
                     * At this point the Copy button gets its label but no listener.
                     */
                    params.positiveButtonText = "Copy";
                    params.positiveButtonListener = null;
