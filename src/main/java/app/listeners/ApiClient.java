package app.listeners;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Calls made outside the chat socket.
 */
public final class ApiClient {
    // Made on first use and shared by every call.
    public static OkHttpClient httpClient;

    private ApiClient() {
    }

    /**
     * Tells callback whether the speech at source can be fetched: a 2xx reply gives true, and a
     * source that is no web address, another reply or a failed call gives false.
     */
    public static void requestSpeech(String source, ResultCallback callback) {
        // HttpUrl.parse returns null for anything that is not an http or https address.
        HttpUrl url = source != null ? HttpUrl.parse(source) : null;
        if (url == null) {
            callback.onResult(false);
            return;
        }
        if (httpClient == null) {
            // This is a plain client with no authenticator, so a challenge from the speech host is
            // not retried.
            httpClient = new OkHttpClient();
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        httpClient.newCall(requestBuilder.build()).enqueue(new ResponseDispatcher(callback, 12));
    }
}
