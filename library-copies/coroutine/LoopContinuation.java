/*
 * Keeps the state of a suspended LoopBody.loop call, with fields for a resumer, a StateHolder, a
 * StateSlot and a value. On resume, invokeSuspend saves the incoming object in result, sets the
 * top bit of state2, and calls target.loop again.
 */
package coroutine;

import coroutinebase.Continuation;
import coroutineimpl.ContinuationImpl;
import tasks.StateSlot;

public final class LoopContinuation extends ContinuationImpl {
    public LoopBody owner;
    public Resumer resumer;
    public StateHolder state;
    public StateSlot factory;
    public Object value;
    public Object result;
    public int state2;
    public final LoopBody target;

    public LoopContinuation(LoopBody loopBody, Continuation continuation) {
        super(continuation);
        this.target = loopBody;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state2 |= Integer.MIN_VALUE;
        return this.target.loop(null, this);
    }
}
