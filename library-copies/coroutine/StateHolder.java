/*
 * A StateNode with a volatile _state field that can be changed atomically through the static
 * UPDATER bound to that field.
 */
package coroutine;

import flowcore.StateNode;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class StateHolder extends StateNode {
    public static final AtomicReferenceFieldUpdater UPDATER = AtomicReferenceFieldUpdater.newUpdater(StateHolder.class, Object.class, "_state");
    private volatile Object _state;
}
