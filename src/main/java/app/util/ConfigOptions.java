package app.util;

import app.chat.socket.ErrorCallback;

/** util.ConfigOptions's error report under the names the socket listeners call. */
public final class ConfigOptions {

    private ConfigOptions() {
    }

    public static void t(Exception e, StringBuilder prefix, ErrorCallback errorCallback) {
        util.ConfigOptions.reportError(e, prefix, errorCallback);
    }

    public static void reportError(Exception e, StringBuilder prefix, ErrorCallback errorCallback) {
        util.ConfigOptions.reportError(e, prefix, errorCallback);
    }
}
