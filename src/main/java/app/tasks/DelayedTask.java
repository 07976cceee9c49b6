package app.tasks;

import java.util.concurrent.TimeUnit;

import app.chat.socket.ChatSession;
import app.listeners.ApiAuthenticator;
import app.listeners.ChatMessageAdapter;
import app.listeners.ResponseDispatcher;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.SubscribeDialogFragment;
import store.dynamicapps.aimaven.SubscriptionActivity;

/**
 * Work that is posted for later, often after a delay; kind picks the job and the type target is
 * cast to: 21 closes ChatActivity's active client after the audio stops (ChatMessageAdapter), 22
 * refreshes ChatFragment's plan after the subscribe dialog closed on a purchase, 23 ends the
 * subscribe dialog's loading state once the prices are drawn, 24 sends SubscriptionActivity's
 * status request, whose reply ResponseDispatcher kind 11 handles.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every kind other than 21 to 23 falls to the default branch and casts target to
        // SubscriptionActivity, so kind 24 must come with that activity.
        switch (this.kind) {
            case 21: {
                // Runs on its own thread, as ChatActivity's onStop closes the client, so the
                // network teardown does not block the main thread.
                ChatSession session = ((ChatMessageAdapter) this.target).activity.activeClient;
                // activeClient is null when no session is open; then there is nothing to close.
                if (session != null) {
                    session.close();
                }
                break;
            }
            case 22: {
                // The overlay shown at dismiss stays until the subscription reply hides it.
                ((ChatFragment) this.target).fetchSubscription();
                break;
            }
            case 23: {
                SubscribeDialogFragment fragment = (SubscribeDialogFragment) this.target;
                fragment.setOverlayVisible(false);
                break;
            }
            default: {
                SubscriptionActivity activity = (SubscriptionActivity) this.target;
                // The request is skipped once the activity reference is missing or cleared, so no
                // reply is sent toward a finished screen.
                if (activity.activityRef == null || activity.activityRef.get() == null) {
                    return;
                }
                // One client for every instance, built on first use like the other screens'.
                if (SubscriptionActivity.apiClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // A read timeout of 0 disables it: the call waits until the server answers or
                    // the connection fails.
                    builder.readTimeout(0, TimeUnit.MILLISECONDS);
                    builder.authenticator(new ApiAuthenticator(activity.getApplicationContext()));
                    SubscriptionActivity.apiClient = builder.build();
                }
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("https://api.backend.example/production/api/user/subscription");
                // enqueue runs the call on OkHttp's own threads, so ResponseDispatcher receives
                // the reply off the main thread.
                SubscriptionActivity.apiClient.newCall(requestBuilder.build()).enqueue(new ResponseDispatcher(activity, 11));
                break;
            }
        }
    }
}
