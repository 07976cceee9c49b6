package util;

import app.chat.socket.ErrorCallback;

/** The error-report helper under the name the socket listeners call: ConfigOptions.reportError. */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Exception e, StringBuilder prefix, ErrorCallback errorCallback) {
        ConfigOptions.reportError(e, prefix, errorCallback);
    }
}
