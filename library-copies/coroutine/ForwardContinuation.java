/*
 * Keeps the state of a suspended ForwardTarget.forward call. On resume, invokeSuspend saves the
 * incoming object in result, sets the top bit of state, and calls forward on the same target again
 * with null and this continuation.
 */
package coroutine;

import coroutinebase.Continuation;
import coroutineimpl.ContinuationImpl;

public final class ForwardContinuation extends ContinuationImpl {
    public ForwardTarget source;
    public Object value;
    public Object result;
    public int state;
    public final ForwardTarget target;

    public ForwardContinuation(ForwardTarget forwardTarget, Continuation continuation) {
        super(continuation);
        this.target = forwardTarget;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.target.forward(null, this);
    }
}
