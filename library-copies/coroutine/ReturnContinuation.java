/*
 * Continuation for CoroutineIntrinsics.awaitReturn, built with null passed to its superclass. On
 * resume, invokeSuspend stores the incoming object in result, sets the top bit of state, and calls
 * awaitReturn again.
 */
package coroutine;

import coroutineimpl.ContinuationImpl;
import refs.ValueBox;

public final class ReturnContinuation extends ContinuationImpl {
    public ValueBox flow;
    public SuspendingSink sink;
    public Object result;
    public int state;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return intrinsics.CoroutineIntrinsics.awaitReturn(null, this);
    }

    protected ReturnContinuation() {
        super(null);
    }
}
