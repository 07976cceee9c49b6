/*
 * Resumer that writes each value it receives into its shared ValueBox and then throws a
 * SuspendException carrying itself, so accept never returns normally.
 */
package coroutine;

import coroutinebase.Continuation;
import flowcore.SuspendException;
import refs.ValueBox;

public final class SuspendingSink implements Resumer {
    public final ValueBox flow;

    public SuspendingSink(ValueBox valueBox) {
        this.flow = valueBox;
    }

    @Override
    public final Object accept(Object obj, Continuation continuation) {
        this.flow.value = obj;
        throw new SuspendException(this);
    }
}
