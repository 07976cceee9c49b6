/*
 * Runs a stored runnable at the next draw of an activity's window: execute stores it and forces a
 * redraw, onDraw runs it, and run() later detaches the listener. a(decor) attaches the listener;
 * before that, execute falls back to k_2 on the animation frame.
 */
package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

public final class l_2 implements ViewTreeObserver.OnDrawListener,
        Runnable, Executor {
    public final q_2 d;

    public final long a;
    public Runnable b;
    public boolean c;

    public l_2(q_2 activity) {
        this.d = activity;
        // Deadline set 10000 ms after creation; once it passes, a draw with nothing pending
        // detaches the listener.
        this.a = SystemClock.uptimeMillis() + 10000;
    }

    public final void a(View decor) {
        if (c) return;
        c = true;
        decor.getViewTreeObserver().addOnDrawListener(this);
    }

    @Override
    public final void execute(Runnable runnable) {
        runtime.Checks.checkParameter(runnable, "runnable");
        b = runnable;
        View decor = d.getWindow().getDecorView();
        runtime.Checks.checkValue(decor, "window.decorView");
        // With the listener attached, a redraw leads to onDraw running b. invalidate() may only be
        // called on the main thread, so postInvalidate() is used from other threads.
        if (c) {
            boolean onMain = runtime.Checks.areEqual(Looper.myLooper(), Looper.getMainLooper());
            if (onMain) {
                decor.invalidate();
            } else {
                decor.postInvalidate();
            }
        } else {
            // Not listening for draws yet: run it on the next animation frame
            decor.postOnAnimation(new k_2(this, 0));
        }
    }

    // Called when the view tree is about to be drawn
    @Override
    public final void onDraw() {
        Runnable runnable = b;
        if (runnable != null) { // There's a pending runnable to run
            b.run();
            b = null;
            // Keep listening until the reporter's flag is set
            t_2 reporter = (t_2) d.o.a();
            boolean flag;
            synchronized (reporter.a) {
                flag = reporter.b;
            }
            if (!flag) {
                return;
            }
        } else if (SystemClock.uptimeMillis() <= a) {
            return;
        }
        c = false;
        // Removal is posted to run() rather than done here, because a draw listener may not be
        // removed from inside onDraw.
        d.getWindow().getDecorView().post(this);
    }

    @Override
    public final void run() {
        d.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
