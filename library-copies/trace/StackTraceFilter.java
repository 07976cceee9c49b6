/*
 * Takes a stack trace array and returns a filtered array in its place.
 */
package trace;

public interface StackTraceFilter {
    StackTraceElement[] filter(StackTraceElement[] stackTrace);
}
