package coroutine;

import coroutinebase.Continuation;

/**
 * One unit of work: run takes a Resumer and a continuation and returns an Object.
 */
public interface Step {
    Object run(Resumer resumer, Continuation continuation);
}
