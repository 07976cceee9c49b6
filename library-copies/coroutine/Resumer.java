package coroutine;

import coroutinebase.Continuation;

/**
 * Callback that takes a value and a continuation and returns an Object.
 */
public interface Resumer {
    Object accept(Object obj, Continuation continuation);
}
