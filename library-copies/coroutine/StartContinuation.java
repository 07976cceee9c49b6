/*
 * Continuation for CoroutineIntrinsics.awaitStart, built with null passed to its superclass. On
 * resume it stores the incoming object, sets the top bit of state, and calls awaitStart with
 * itself first.
 */
package coroutine;

import coroutineimpl.ContinuationImpl;
import refs.ValueBox;

public final class StartContinuation extends ContinuationImpl {
    public ValueBox flow;
    public Object result;
    public int state;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return intrinsics.CoroutineIntrinsics.awaitStart(this, null, null);
    }

    protected StartContinuation() {
        super(null);
    }
}
