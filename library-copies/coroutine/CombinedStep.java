/*
 * A type that is both a Step and a Resumer, adding no members.
 */
package coroutine;

public interface CombinedStep extends Step, Resumer {
}
