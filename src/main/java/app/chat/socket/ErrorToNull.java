package app.chat.socket;

import java.util.function.Function;

/**
 * Used to turn a failure into a null result.
 */
public final class ErrorToNull implements Function {
    // Drops the error and yields no result.
    @Override
    public final Object apply(Object error) {
        return null;
    }
}
