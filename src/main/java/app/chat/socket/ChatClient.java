package app.chat.socket;

import app.listeners.AuthInterceptor;

import android.content.Context;
import android.net.Uri;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import y8.e0_2;
import y8.q_2;
import y8.t_2;
import y8.u_2;
import y8.w_2;

/**
 * The variant passed at construction picks the numeric tag given to each listener, timeout task
 * and upload callback; values above 3 share the tag 4.
 */
public final class ChatClient implements DrawableHelper {
    public ScheduledFuture timeoutTask;
    public final int variant;
    public final ScheduledExecutorService scheduler;
    public final Context context;
    public u_2 client;

    public ChatClient(Context context, int variant) {
        this.variant = variant;
        // A single worker thread runs every timeout this instance schedules, so at most one
        // timeout task executes at a time.
        scheduler = Executors.newScheduledThreadPool(1);
        this.context = context;
        // The null check always passes here because the field has no initializer, so every
        // instance builds its own client with the AuthInterceptor attached.
        if (client == null) {
            t_2 builder = new t_2();
            builder.a(TimeUnit.MILLISECONDS);
            builder.g = new AuthInterceptor(context);
            client = new u_2(builder);
        }
    }

    // Returns the text after the last dot, or null when there is none
    public static String extractExtension(String fileName) {
        // A name like "a.tar.gz" yields "gz", and ".env" yields "env"; a trailing dot yields an
        // empty string; a null name throws.
        if (fileName.contains(".")) {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return null;
    }

    /**
     * Every branch opens the same socket URL and differs only in the tag handed to
     * ChatSocketListener, so the message is sent by that listener and not here.
     */
    public final void connect(String message, SuccessCallback successCallback, ErrorCallback errorCallback) {
        int variant = this.variant;
        u_2 client = this.client;
        switch (variant) {
            case 0:
                {
                    w_2 requestBuilder = new w_2();
                    requestBuilder.d("wss://chat-socket.example/production/");
                    client.b(requestBuilder.a(), new ChatSocketListener(this, message, errorCallback, successCallback, 0));
                    return;
                }
            case 1:
                {
                    w_2 requestBuilder = new w_2();
                    requestBuilder.d("wss://chat-socket.example/production/");
                    client.b(requestBuilder.a(), new ChatSocketListener(this, message, errorCallback, successCallback, 1));
                    return;
                }
            case 2:
                {
                    w_2 requestBuilder = new w_2();
                    requestBuilder.d("wss://chat-socket.example/production/");
                    client.b(requestBuilder.a(), new ChatSocketListener(this, message, errorCallback, successCallback, 2));
                    return;
                }
            case 3:
                {
                    w_2 requestBuilder = new w_2();
                    requestBuilder.d("wss://chat-socket.example/production/");
                    client.b(requestBuilder.a(), new ChatSocketListener(this, message, errorCallback, successCallback, 3));
                    return;
                }
            default:
                {
                    w_2 requestBuilder = new w_2();
                    requestBuilder.d("wss://chat-socket.example/production/");
                    client.b(requestBuilder.a(), new ChatSocketListener(this, message, errorCallback, successCallback, 4));
                    return;
                }
        }
    }

    // Replaces a pending timeout with a new one that fires after 8 seconds
    public final void scheduleTimeout(e0_2 socket, ErrorCallback errorCallback) {
        int variant = this.variant;
        ScheduledExecutorService scheduler = this.scheduler;
        switch (variant) {
            case 0:
                {
                    Future pending = timeoutTask;
                    if (pending != null) {
                        // cancel(false) lets a timeout that is already running finish, so its
                        // error callback can still fire once.
                        pending.cancel(false);
                    }
                    // The field is overwritten without synchronization, so calls from different
                    // threads can leave an earlier task uncancelled.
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
        u_2 client = this.client;
        if (client != null) {
            client.b.f();
            client.a.c();
        }
    }

    // Requests an upload under a fresh file id; the returned future is handed to the upload callback
    public final CompletableFuture uploadFile(Uri uri, String fileName, String mimeType) {
        int variant = this.variant;
        u_2 client = this.client;
        switch (variant) {
            case 1:
                {
                    CompletableFuture future = new CompletableFuture<>();
                    String fileId = UUID.randomUUID().toString();
                    // The extension is computed and discarded in this branch, so a fileName
                    // without a dot has no effect here, but a null fileName throws
                    // NullPointerException.
                    extractExtension(fileName);
                    y8.p urlBuilder = q_2.g("https://upload-api.example/production/api/upload").f();
                    // The fresh UUID goes into the query string, giving a URL such as
                    // ...api/upload?fileId=<uuid>, and the same id is passed to the callback so
                    // both refer to one file.
                    urlBuilder.a("fileId", fileId);
                    q_2 url = urlBuilder.b();
                    w_2 requestBuilder = new w_2();
                    requestBuilder.d(url.i);
                    client.a(requestBuilder.a()).e(new UploadCallback(this, uri, fileId, fileName, mimeType, future, 0));
                    return future;
                }
            case 3:
                {
                    CompletableFuture future = new CompletableFuture<>();
                    String fileId = UUID.randomUUID().toString();
                    y8.p urlBuilder = q_2.g("https://upload-api.example/production/api/upload").f();
                    urlBuilder.a("fileId", fileId);
                    q_2 url = urlBuilder.b();
                    w_2 requestBuilder = new w_2();
                    requestBuilder.d(url.i);
                    client.a(requestBuilder.a()).e(new UploadCallback(this, uri, fileId, fileName, mimeType, future, 1));
                    return future;
                }
            default:
                {
                    CompletableFuture future = new CompletableFuture<>();
                    String fileId = UUID.randomUUID().toString();
                    y8.p urlBuilder = q_2.g("https://upload-api.example/production/api/upload").f();
                    urlBuilder.a("fileId", fileId);
                    q_2 url = urlBuilder.b();
                    w_2 requestBuilder = new w_2();
                    requestBuilder.d(url.i);
                    client.a(requestBuilder.a()).e(new UploadCallback(this, uri, fileId, fileName, mimeType, future, 2));
                    return future;
                }
        }
    }
}
