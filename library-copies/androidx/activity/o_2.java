/*
 * Lazily built producers for an activity, chosen by a. Case 0 makes n0_2 from the application, the
 * owner and the intent's extras (null when there is no intent). Case 1 reports the activity fully
 * drawn. Case 2 makes t_2 from the owner's f with a case-1 o_2. Any other value builds the back
 * dispatcher e0_2.
 */
package androidx.activity;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.n0_2;

public final class o_2 extends runtime.FunctionBase implements functions.Producer {
    public final int a;

    public final q_2 b;

    public o_2(q_2 backDispatcherOwner, int i) {
        super(0);
        this.a = i;
        this.b = backDispatcherOwner;
    }

    @Override
    public final Object invoke() {
        int i = this.a;
        q_2 backDispatcherOwner = this.b;
        switch (i) {
            case 0:
                return new n0_2(backDispatcherOwner.getApplication(), backDispatcherOwner,
                        backDispatcherOwner.getIntent() != null ? backDispatcherOwner.getIntent().getExtras() : null);
            case 1:
                backDispatcherOwner.reportFullyDrawn();
                return common.Empty.INSTANCE;
            case 2:
                return new t_2(backDispatcherOwner.f, new o_2(backDispatcherOwner, 1));
            default:
                e0_2 backPressedDispatcher = new e0_2(new d_2(backDispatcherOwner, 1));
                // Back callbacks are only registered on API 33 and above
                if (Build.VERSION.SDK_INT >= 33) {
                    // Callback registration runs on the main thread; from any other thread the
                    // same work is posted through p to a Handler on the main looper.
                    if (!runtime.Checks.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        new Handler(Looper.getMainLooper()).post(new p(0, backDispatcherOwner, backPressedDispatcher));
                    } else {
                        backDispatcherOwner.getClass();
                        h_2 callback = new h_2(backDispatcherOwner, backPressedDispatcher);
                        backDispatcherOwner.a.a(callback);
                    }
                }
                return backPressedDispatcher;
        }
    }
}
