/*
 * Sends chat messages over WebSockets and uploads files for one chat client, using one
 * OkHttpClient per instance with no read timeout and ApiAuthenticator attached. send opens a
 * socket to a fixed URL and hands the message and callbacks to PollingListener. uploadFile
 * enqueues an HTTP request under a random file id and hands the result to FileUploadCallback.
 * scheduleTimeout keeps one shared 8-second TimeoutTask in timeoutTask, which socket listeners
 * cancel when a reply arrives. close drops connections, cancels calls and shuts the scheduler
 * down; a later scheduleTimeout builds a new scheduler.
 */
package app.chat.socket;

import app.listeners.ApiAuthenticator;

import android.content.Context;
import android.net.Uri;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ChatClient implements ChatSession {
    /**
     * Holds the latest reply timeout for every socket this client serves. scheduleTimeout replaces
     * it, and listeners such as ImageAnalysisListener cancel it on a reply.
     */
    public ScheduledFuture timeoutTask;
    /**
     * Selects the tag passed to PollingListener, TimeoutTask and FileUploadCallback. It is fixed
     * at construction, so every call on one instance takes the same switch branch.
     */
    public final int variant;
    /**
     * Single-thread scheduler that runs TimeoutTask. It is not final because scheduleTimeout swaps
     * in a new one after close has shut it down.
     */
    public ScheduledExecutorService scheduler;
    public final Context context;
    public OkHttpClient client;

    public ChatClient(Context context, int variant) {
        this.variant = variant;
        scheduler = Executors.newScheduledThreadPool(1);
        this.context = context;
        // The null check always passes here because the field has no initializer, so every
        // instance builds its own client with the ApiAuthenticator attached.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // A value of 0 turns off OkHttp's read timeout, so a quiet socket is not dropped by
            // the client; the wait for a reply is bounded by scheduleTimeout instead.
            builder.readTimeout(0, TimeUnit.MILLISECONDS);
            // OkHttp consults the authenticator when a response is 401 Unauthorized, so no
            // credentials are added to the requests built in this class.
            builder.authenticator(new ApiAuthenticator(context));
            client = builder.build();
        }
    }

    // Returns the text after the last dot, or null when there is none
    public static String extractExtension(String fileName) {
        // For example, "photo.tar.gz" gives "gz", "photo." gives "" and "photo" gives null. A null
        // fileName throws NullPointerException.
        if (fileName.contains(".")) {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return null;
    }

    /**
     * Every branch opens the same socket URL and differs only in the tag handed to
     * PollingListener, so the message is sent by that listener and not here.
     */
    public final void send(String message, SuccessCallback successCallback, ErrorCallback errorCallback) {
        int variant = this.variant;
        OkHttpClient client = this.client;
        // Variants 0 to 3 pass their own number as the tag. Any other value, including a negative
        // one, passes 4.
        switch (variant) {
            case 0:
                {
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url("wss://chat-socket.example/production/");
                    // newWebSocket returns at once and the returned WebSocket is discarded, so the
                    // caller learns the outcome only through the two callbacks.
                    client.newWebSocket(requestBuilder.build(), new PollingListener(this, message, errorCallback, successCallback, 0));
                    return;
                }
            case 1:
                {
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url("wss://chat-socket.example/production/");
                    client.newWebSocket(requestBuilder.build(), new PollingListener(this, message, errorCallback, successCallback, 1));
                    return;
                }
            case 2:
                {
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url("wss://chat-socket.example/production/");
                    client.newWebSocket(requestBuilder.build(), new PollingListener(this, message, errorCallback, successCallback, 2));
                    return;
                }
            case 3:
                {
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url("wss://chat-socket.example/production/");
                    client.newWebSocket(requestBuilder.build(), new PollingListener(this, message, errorCallback, successCallback, 3));
                    return;
                }
            default:
                {
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url("wss://chat-socket.example/production/");
                    client.newWebSocket(requestBuilder.build(), new PollingListener(this, message, errorCallback, successCallback, 4));
                    return;
                }
        }
    }

    // Replaces a pending timeout with a new one that fires after 8 seconds
    public final void scheduleTimeout(WebSocket socket, ErrorCallback errorCallback) {
        int variant = this.variant;
        // close() shuts the scheduler down; a client that is used again gets a new one.
        if (this.scheduler.isShutdown()) {
            this.scheduler = Executors.newScheduledThreadPool(1);
        }
        ScheduledExecutorService scheduler = this.scheduler;
        // Same tag mapping as send: 0 to 3 keep their number and anything else becomes 4.
        switch (variant) {
            case 0:
                {
                    // Cancelling a future that has already finished has no effect, so this branch
                    // behaves like the others that check isDone first.
                    Future pending = timeoutTask;
                    if (pending != null) {
                        // cancel(false) does not interrupt a TimeoutTask that is already running,
                        // so that one still completes.
                        pending.cancel(false);
                    }
                    // Each call restarts the wait. A call at 0 s followed by one at 3 s cancels
                    // the first, and the timeout then fires at 11 s.
                    timeoutTask = scheduler.schedule(new TimeoutTask(socket, errorCallback, 0), 8L, TimeUnit.SECONDS);
                    return;
                }
            case 1:
                {
                    Future pending = timeoutTask;
                    if (pending != null && !pending.isDone()) {
                        timeoutTask.cancel(false);
                    }
                    timeoutTask = scheduler.schedule(new TimeoutTask(socket, errorCallback, 1), 8L, TimeUnit.SECONDS);
                    return;
                }
            case 2:
                {
                    Future pending = timeoutTask;
                    if (pending != null && !pending.isDone()) {
                        timeoutTask.cancel(false);
                    }
                    timeoutTask = scheduler.schedule(new TimeoutTask(socket, errorCallback, 2), 8L, TimeUnit.SECONDS);
                    return;
                }
            case 3:
                {
                    Future pending = timeoutTask;
                    if (pending != null && !pending.isDone()) {
                        timeoutTask.cancel(false);
                    }
                    timeoutTask = scheduler.schedule(new TimeoutTask(socket, errorCallback, 3), 8L, TimeUnit.SECONDS);
                    return;
                }
            default:
                {
                    Future pending = timeoutTask;
                    if (pending != null && !pending.isDone()) {
                        timeoutTask.cancel(false);
                    }
                    timeoutTask = scheduler.schedule(new TimeoutTask(socket, errorCallback, 4), 8L, TimeUnit.SECONDS);
                    return;
                }
        }
    }

    // Releases the resources held by the HTTP client
    @Override
    public final void close() {
        OkHttpClient client = this.client;
        // The field is public and not final, so it is checked again here even though the
        // constructor always sets it.
        if (client != null) {
            // evictAll closes idle pooled connections, and cancelAll cancels the calls the
            // dispatcher has queued or running.
            client.connectionPool().evictAll();
            client.dispatcher().cancelAll();
        }
        // Its timeout thread ends too, once any timeout still pending has run.
        scheduler.shutdown();
    }

    // Requests an upload under a fresh file id; the returned future is handed to the upload callback
    public final CompletableFuture uploadFile(Uri uri, String fileName, String fileExt) {
        int variant = this.variant;
        OkHttpClient client = this.client;
        // Variant 1 tags the callback 0, variant 3 tags it 1, and every other variant tags it 2.
        switch (variant) {
            case 1:
                {
                    CompletableFuture future = new CompletableFuture<>();
                    // A new UUID is drawn on each call and used both in the query string and in
                    // the callback, so the completed future refers to the same id the server
                    // received.
                    String fileId = UUID.randomUUID().toString();
                    extractExtension(fileName);
                    // addQueryParameter percent-encodes the value, and Request.Builder sends a GET
                    // because no method is set.
                    HttpUrl.Builder urlBuilder = HttpUrl.get("https://upload-api.example/production/api/upload").newBuilder();
                    urlBuilder.addQueryParameter("fileId", fileId);
                    HttpUrl url = urlBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    // enqueue runs the call on OkHttp's dispatcher threads, so the future is
                    // returned still incomplete and FileUploadCallback is left to settle it.
                    client.newCall(requestBuilder.build()).enqueue(new FileUploadCallback(this, uri, fileId, fileName, fileExt, future, 0));
                    return future;
                }
            case 3:
                {
                    CompletableFuture future = new CompletableFuture<>();
                    String fileId = UUID.randomUUID().toString();
                    HttpUrl.Builder urlBuilder = HttpUrl.get("https://upload-api.example/production/api/upload").newBuilder();
                    urlBuilder.addQueryParameter("fileId", fileId);
                    HttpUrl url = urlBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    client.newCall(requestBuilder.build()).enqueue(new FileUploadCallback(this, uri, fileId, fileName, fileExt, future, 1));
                    return future;
                }
            default:
                {
                    CompletableFuture future = new CompletableFuture<>();
                    String fileId = UUID.randomUUID().toString();
                    HttpUrl.Builder urlBuilder = HttpUrl.get("https://upload-api.example/production/api/upload").newBuilder();
                    urlBuilder.addQueryParameter("fileId", fileId);
                    HttpUrl url = urlBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    client.newCall(requestBuilder.build()).enqueue(new FileUploadCallback(this, uri, fileId, fileName, fileExt, future, 2));
                    return future;
                }
        }
    }
}
