/*
 * A Runnable whose run method ends a socket with close code 1000 and reason Inactivity, then
 * passes the text Server timeout to the error callback. Kind selects a branch, but every branch
 * does the same.
 */
package app.chat.socket;

import okhttp3.WebSocket;

/** Closes a socket that has been idle too long and reports the timeout. */
public final class TimeoutTask implements Runnable {
    public final int kind;
    public final WebSocket socket;
    public final ErrorCallback failureCallback;

    public TimeoutTask(WebSocket webSocket, ErrorCallback errorCallback, int kind) {
        this.kind = kind;
        this.socket = webSocket;
        this.failureCallback = errorCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Closing comes before the report, so the callback runs with the shutdown already
                // started. If the socket is already closing, close returns false and the error is
                // still reported.
                this.socket.close(1000, "Inactivity");
                this.failureCallback.onError("Server timeout ");
                return;
            case 1:
                this.socket.close(1000, "Inactivity");
                this.failureCallback.onError("Server timeout ");
                return;
            case 2:
                this.socket.close(1000, "Inactivity");
                this.failureCallback.onError("Server timeout ");
                return;
            case 3:
                this.socket.close(1000, "Inactivity");
                this.failureCallback.onError("Server timeout ");
                return;
            case 4:
                this.socket.close(1000, "Inactivity");
                this.failureCallback.onError("Server timeout ");
                return;
            default:
                this.socket.close(1000, "Inactivity");
                this.failureCallback.onError("Server timeout ");
                return;
        }
    }
}
