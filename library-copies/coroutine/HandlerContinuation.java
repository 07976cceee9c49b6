/*
 * Keeps the state of a suspended Handler.handle call. On resume, invokeSuspend saves the incoming
 * object in result, sets the top bit of state, and calls target.handle again with null and this
 * continuation.
 */
package coroutine;

import coroutinebase.Continuation;
import coroutineimpl.ContinuationImpl;

public final class HandlerContinuation extends ContinuationImpl {
    public Handler handler;
    public Object result;
    public int state;
    public final Handler target;

    public HandlerContinuation(Handler handler, Continuation continuation) {
        super(continuation);
        this.target = handler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.target.handle(null, this);
    }
}
