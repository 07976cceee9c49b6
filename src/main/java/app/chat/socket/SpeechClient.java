package app.chat.socket;

import android.content.Context;

import app.listeners.ApiAuthenticator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * The text-to-speech client: it opens the chat socket for a speech request or a speech poll, and
 * like ChatClient gives up on a socket that stays silent for 8 seconds after the request.
 */
public final class SpeechClient implements ChatSession {
    public ScheduledFuture timeoutTask;
    public ScheduledExecutorService scheduler;
    public final Context context;
    public OkHttpClient httpClient;

    public SpeechClient(Context context) {
        this.context = context;
        // One worker runs the timeouts, so at most one timeout task executes at a time.
        scheduler = Executors.newScheduledThreadPool(1);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A read timeout of 0 turns OkHttp's read timeout off, so only the 8-second task below
        // ends a silent socket.
        builder.readTimeout(0, TimeUnit.MILLISECONDS);
        // OkHttp asks ApiAuthenticator for credentials when a response demands authentication.
        builder.authenticator(new ApiAuthenticator(context));
        httpClient = builder.build();
    }

    // Replaces a pending timeout with a new one that closes the socket after 8 silent seconds
    public static void scheduleTimeout(SpeechClient speechClient, WebSocket socket, ErrorCallback errorCallback) {
        // close() shuts the scheduler down; a client that is used again gets a new one.
        if (speechClient.scheduler.isShutdown()) {
            speechClient.scheduler = Executors.newScheduledThreadPool(1);
        }
        ScheduledFuture pending = speechClient.timeoutTask;
        // Only one timeout is pending per client; one that is already running is allowed to
        // finish.
        if (pending != null && !pending.isDone()) {
            pending.cancel(false);
        }
        speechClient.timeoutTask = speechClient.scheduler.schedule(new TimeoutTask(socket, errorCallback, 5), 8L, TimeUnit.SECONDS);
    }

    /**
     * Asks for speech of text in the given voice and model. The replies arrive as method 6 (sent)
     * and method 7 (status, with url and tts_id) on successCallback.
     */
    public final void textToSpeech(String threadId, String assistantId, String text, String model, String voice, ErrorCallback errorCallback, SuccessCallback successCallback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("wss://chat-socket.example/production/");
        httpClient.newWebSocket(requestBuilder.build(), new ChatStreamListener(this, successCallback, threadId, assistantId, text, model, voice, errorCallback));
    }

    /**
     * Asks for the speech of a stored reply, known by its assistantId. A reply that was not made
     * by the text-to-speech tool has no voice or model of its own, so the app's defaults (Alloy,
     * tts-1) are used for it.
     */
    public final void fetchAudio(String threadId, String assistantId, String model, String voice, String text, SuccessCallback successCallback, ErrorCallback errorCallback) {
        // Only null falls back to the defaults; an empty model or voice is passed on unchanged.
        // The two callbacks are in the opposite order from textToSpeech.
        textToSpeech(threadId, assistantId, text, model != null ? model : "tts-1", voice != null ? voice : "Alloy", errorCallback, successCallback);
    }

    // Releases the connections and calls of the HTTP client, and the timeout thread
    @Override
    public final void close() {
        OkHttpClient client = this.httpClient;
        if (client != null) {
            client.connectionPool().evictAll();
            // cancelAll cancels the queued and running calls of this client.
            client.dispatcher().cancelAll();
        }
        // shutdown() accepts no new tasks, but with the default policy a timeout that is already
        // scheduled still runs when due.
        scheduler.shutdown();
    }
}
