/*
 * Keeps the state of a suspended ChainOrigin.proceed call. On resume, invokeSuspend stores the
 * incoming object in value, sets the top bit of label, and calls origin.proceed again with null
 * and this continuation.
 */
package coroutine;

import coroutinebase.Continuation;
import coroutineimpl.ContinuationImpl;

public final class ChainContinuation extends ContinuationImpl {
    public Object value;
    public int label;
    public ChainOrigin next;
    public Resumer resumer;
    public final ChainOrigin origin;

    public ChainContinuation(ChainOrigin chainOrigin, Continuation continuation) {
        super(continuation);
        this.origin = chainOrigin;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.origin.proceed(null, this);
    }
}
