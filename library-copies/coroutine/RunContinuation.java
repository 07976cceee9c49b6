/*
 * Keeps the state of a suspended SuspendBlock.execute call, including a CoroutineOwner. On resume,
 * invokeSuspend saves the incoming object in result, sets the top bit of state, and calls
 * target.execute again with null and this continuation.
 */
package coroutine;

import blocks.SuspendBlock;
import coroutinebase.Continuation;
import coroutineimpl.ContinuationImpl;
import flowcore.CoroutineOwner;

public final class RunContinuation extends ContinuationImpl {
    public CoroutineOwner owner;
    public Object result;
    public int state;
    public final SuspendBlock target;

    public RunContinuation(SuspendBlock suspendBlock, Continuation continuation) {
        super(continuation);
        this.target = suspendBlock;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.target.execute(null, this);
    }
}
